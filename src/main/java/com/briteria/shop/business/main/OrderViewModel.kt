/*
 * Builds a time filter from a stored value for the query type and requests one page of orders with
 * it. The timestamp comes from Dao2 as epoch milliseconds and is formatted before the request. The
 * reply arrives asynchronously through the listener. Only a zero result code updates orderList.
 * Failures are shown as short toasts instead.
 */
package com.briteria.shop.business.main

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.bean.OrderInfoList
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.room.Dao2
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Loads one page of orders into orderList; on a non-zero result code or a request error, the
 * message is toasted and the list is left unchanged.
 */
class OrderViewModel(appliccation: Application) : AndroidViewModel(appliccation) {

    /**
     * Each successful page replaces the previous value rather than being added to it, so observers
     * see only the latest page.
     */
    var orderList: MutableLiveData<ArrayList<OrderInfo>> = MutableLiveData()

    /**
     * 查询订单列表
     */
    fun getOrders(typeQuery: Int, page: Int) {
        Logu.d("page:" + page)
        val timeLong = Dao2.getInstance().getWhereTime(typeQuery)
        val f = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        // The formatter uses the device's default locale and time zone, so the same millisecond
        // value can produce different strings on different devices.
        val time = f.format(Date(timeLong))
        HttpPresenter.getInstance().getOrderList(
            page.toString(),
            time,
            "10",
            object : SubscriberListener<HttpData<OrderInfoList>>() {
                override fun onNext(t: HttpData<OrderInfoList>) {
                    super.onNext(t)
                    if (t.code == 0) {
                        // postValue accepts calls from any thread, since the callback thread is
                        // not fixed here.
                        orderList.postValue(t.data.list)
                    } else {
                        ToastUtils.showShort(getApplication(), t.message)
                    }
                }

                override fun onError(e: Throwable) {
                    super.onError(e)
                    ToastUtils.showShort(getApplication(), e.message)
                }
            })
    }
}
