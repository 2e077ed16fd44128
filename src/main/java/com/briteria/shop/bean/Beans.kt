/*
 * Extension helpers that convert between Goods and OrderItem and copy Goods and OrderInfo records.
 */
package com.briteria.shop.bean

import android.text.TextUtils

fun Goods.clone(): Goods {
    // This changes the receiver itself: a null or empty gid becomes "0" on both the original and
    // the copy.
    if (TextUtils.isEmpty(gid)) {
        gid = "0"
    }
    return Goods(sid, gid, name, num, inprice, outprice, pic, comment)
}

fun Goods.isExist(): Boolean {
    return !TextUtils.isEmpty(gid) && !TextUtils.isEmpty(name)
}

fun OrderItem.getGoods(): Goods {
    return Goods(sid, gid, name, num, inprice, outprice, pic, comment)
}

fun Goods.getOrderItem(): OrderItem {
    // New order items get 0L and "0" for their first two fields.
    return OrderItem(0L, "0", sid = sid, gid = gid, name = name,
        num = num, inprice = inprice, outprice = outprice, pic = pic, comment = comment)
}

fun OrderInfo.clone(): OrderInfo {
    val orderInfo = OrderInfo(orderid, num, total, createtime)
    // The copy gets its own items list, which is empty when the source's is null, so adding to or
    // removing from one list leaves the other unchanged; the item objects themselves are shared.
    if (items != null) {
        orderInfo.items = ArrayList(items)
    } else {
        orderInfo.items = ArrayList()
    }
    return orderInfo
}
