/*
 * Supplies the bar code to BarCodeCreateActivity through two LiveData fields: barcodeUI carries
 * the code and loadingUI the busy state. createBarCode first reuses a code cached in UserManager.
 * Only when that is empty does it ask the server through HttpPresenter, and it caches a successful
 * result for later calls. Both fields are set with postValue, so they can be updated from the
 * request callbacks.
 */
package com.briteria.shop.business.goods

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.briteria.shop.bean.BarCode
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.manager.UserManager
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu

class BarCodeCreateViewModel(appliccation: Application) : AndroidViewModel(appliccation){
    var loadingUI = MutableLiveData<Boolean?>()
    var barcodeUI = MutableLiveData<String?>()

    /**
     * 获取条形码
     */
    fun createBarCode(){
        var barcode = UserManager.getInstance().getBarcode()
        // A non-empty cached code is posted at once, with no request and no loading flag.
        if(!TextUtils.isEmpty(barcode)){
            //有现存的，不用从服务器获取
            barcodeUI.postValue(barcode)
            return
        }
        loadingUI.postValue(true)
        //获取条形码
        HttpPresenter.getInstance().createBarcode(object : SubscriberListener<HttpData<BarCode>>(){
            override fun onNext(t: HttpData<BarCode>) {
                super.onNext(t)
                loadingUI.postValue(false)
                // A code of 0 means success. Any other code shows the server's message and posts
                // nothing to barcodeUI.
                if(t.code==0){
                    barcodeUI.postValue(t.data?.barcode)
                    UserManager.getInstance().saveBarcode(t.data?.barcode)
                }else{
                    ToastUtils.showShort(getApplication<Application>(),t.message)
                }
            }
            // Clears the loading flag before the base handling runs, so the dialog is dismissed
            // even when the request fails.
            override fun onError(e: Throwable) {
                loadingUI.postValue(false)
                super.onError(e)
                Logu.i(e.message)
            }
        })
    }
}
