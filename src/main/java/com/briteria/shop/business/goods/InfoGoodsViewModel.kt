/*
 * Holds the LiveData that InfoGoodsActivity observes and performs the goods lookup. getGoodsInfo
 * raises loadingUI, queries HttpPresenter, and clears loadingUI on both the reply path and the
 * error path. It then either posts the found Goods to goodsUI, reports "not found" through its
 * callback, or shows the server message as a toast.
 */
package com.briteria.shop.business.goods

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.graphics.Bitmap

import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.isExist
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.utils.PhotoUtils
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu

class InfoGoodsViewModel(appliccation: Application) : AndroidViewModel(appliccation) {
    var loadingUI: MutableLiveData<Boolean> = MutableLiveData<Boolean>()
    var goodsUI: MutableLiveData<Goods> = MutableLiveData<Goods>()
    fun saveBitmap(context: Context, bitmap: Bitmap) {
        PhotoUtils.saveBitmap(context, bitmap)
    }

    /**
     * end is only ever called with false, meaning the goods does not exist. Success is signalled
     * through goodsUI instead. For example, code 0 with data whose isExist() is false calls
     * end(false), code 201 also calls end(false), and any other code shows t.message as a toast.
     */
    fun getGoodsInfo(goods: Goods, end: (Boolean) -> Unit) {
        loadingUI.postValue(true)
        HttpPresenter.getInstance().getGoods(goods, object : SubscriberListener<HttpData<Goods>>() {
            override fun onNext(t: HttpData<Goods>) {
                super.onNext(t)
                loadingUI.postValue(false)
                if (t.code == 0) {
                    if (t.data == null || !t.data!!.isExist()) {
                        end(false)
                    } else {
                        goodsUI.postValue(t.data)
                    }
                } else if (t.code == 201) {
                    end(false)
                } else {
                    ToastUtils.showShort(getApplication(), t.message)
                }
            }

            // The loading flag is cleared before delegating to super, so the dialog closes on
            // failure as well.
            override fun onError(e: Throwable) {
                loadingUI.postValue(false)
                super.onError(e)
                Logu.i(e.message)
            }
        })
    }

    fun putGoodsInfo() {

    }

    fun uploadGoodsPic() {

    }
}
