/*
 * Makes the two network calls of the sell flow and reports through LiveData. loadingUI is true
 * while a call runs and false once it replies or fails. goodsUI receives found goods, and saveUI
 * receives the outcome of an order save. Values are sent with postValue, so the callbacks may run
 * off the main thread. A lookup that finds nothing is reported through the end callback instead of
 * LiveData.
 */
package com.briteria.shop.business.sell

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData

import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.bean.isExist
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu

class SellViewModel(appliccation:Application) : AndroidViewModel(appliccation) {


    var loadingUI = MutableLiveData<Boolean>()

    var goodsUI = MutableLiveData<Goods>()
    var saveUI = MutableLiveData<Boolean>()

    /**
     * A code of 0 with data that isExist posts to goodsUI. Code 0 with null or non-existing data,
     * or code 201, calls end(false). Any other code shows t.message as a toast; for example, code
     * 500 shows the toast and calls neither end nor goodsUI. end is never called with true.
     */
    fun getGoodsInfo(goods: Goods, end: (Boolean) -> Unit){

        loadingUI.postValue(true)

        HttpPresenter.getInstance().getGoods(goods, object : SubscriberListener<HttpData<Goods>>() {
            override fun onNext(t: HttpData<Goods>) {
                super.onNext(t)
                loadingUI.postValue(false)
                if(t.code == 0){
                    if(t.data!=null && t.data.isExist()){ //查询有数据
                        goodsUI.postValue(t.data)
                    }else{ //查询无数据
                        end(false)
                    }
                }else if(t.code == 201){ //查询无数据
                    end(false)
                }else{  //查询失败
                    ToastUtils.showShort(getApplication<Application>(), t.message)
                }
            }

            // A failure only clears loading and logs the message; neither end nor goodsUI fires.
            override fun onError(e: Throwable) {
                loadingUI.postValue(false)
                super.onError(e)

                Logu.i(e.message)
            }
        })
    }

    /**
     * Code 0 posts true to saveUI, and any other code shows t.message and posts false; onError
     * posts nothing to saveUI.
     */
    fun saveOrder(orderInfo: OrderInfo){

        loadingUI.postValue(true)

        HttpPresenter.getInstance().addOrder(orderInfo, object :SubscriberListener<HttpData<OrderInfo>>(){
            override fun onNext(t: HttpData<OrderInfo>) {
                super.onNext(t)

                loadingUI.postValue(false)

                if(t.code == 0){
                    saveUI.postValue(true)
                }else{
                    ToastUtils.showShort(getApplication<Application>(), t.message)
                    saveUI.postValue(false)
                }
            }

            override fun onError(e: Throwable) {
                loadingUI.postValue(false)
                super.onError(e)
                Logu.i(e.message)
            }
        })
    }
}
