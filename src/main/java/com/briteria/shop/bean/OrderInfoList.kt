/*
 * Wraps a list of OrderInfo values. Equality and hash delegate to the list, so element order
 * matters, and toString joins the element strings with no separator.
 */
package com.briteria.shop.bean

data class OrderInfoList(var list: ArrayList<OrderInfo>) {
    override fun toString(): String {
        val sb: StringBuffer = StringBuffer()
        for (l in list) {
            sb.append(l)
        }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderInfoList) return false

        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }


}
