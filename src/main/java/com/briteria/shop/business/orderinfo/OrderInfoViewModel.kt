/*
 * Fetches one order over HTTP and publishes the result through two LiveData fields that
 * OrderInfoActivity observes: loadingUI drives the progress dialog and orderInfoUI carries the
 * order.
 */
package com.briteria.shop.business.orderinfo

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener

class OrderInfoViewModel(appliccation: Application) : AndroidViewModel(appliccation) {

    var loadingUI = MutableLiveData<Boolean>()
    var orderInfoUI = MutableLiveData<OrderInfo>()

    fun getOrderInfo(orderId: String){
        // postValue is used throughout so the network callbacks can update the fields from any
        // thread; loading is cleared on both success and error.
        loadingUI.postValue(true)
        HttpPresenter.getInstance().getOrder(orderId, object : SubscriberListener<HttpData<OrderInfo>>() {
            override fun onNext(t: HttpData<OrderInfo>) {
                super.onNext(t)
                loadingUI.postValue( false)
                // Only code 0 publishes the order; any other code shows the server message as a
                // toast.
                if(t.code == 0){
                    orderInfoUI.postValue(t.data)
                }else{
                    ToastUtils.showShort(getApplication(), t.message)
                }

            }

            override fun onError(e: Throwable) {
                super.onError(e)
                loadingUI.postValue( false)
                ToastUtils.showShort(getApplication(), e.message)
            }
        })
    }
}
