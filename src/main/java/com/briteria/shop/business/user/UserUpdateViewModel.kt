/*
 * Validates the shop form, saves the shop through HttpPresenter and, on success, optionally
 * changes the password. It reports progress to the activity only through loadingUI and finishUI. A
 * call runs addShop's checks, then chooses update or create by whether UserManager's saved shop
 * has an id. It stores the returned shop with saveShop and then calls updatePwd. A server code
 * other than 0, or an error, stops the chain with loadingUI set false.
 */
package com.briteria.shop.business.user

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.briteria.shop.bean.Shop
import com.briteria.shop.bean.UserInfo
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.manager.UserManager
import com.briteria.shop.utils.ToastUtils
import com.briteria.shop.utils.isMobiPhoneNum
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu

class UserUpdateViewModel(appliccation: Application) : AndroidViewModel(appliccation){
    /**
     * postValue may be called from any thread and delivers on the main thread; if several values
     * are posted before delivery, observers see only the last.
     */
    var loadingUI = MutableLiveData<Boolean>()
    // Observed by the screen shown now, which may be a new one after a rotation
    var finishUI = MutableLiveData<Boolean>()

    fun isExitName() {

    }


    /**
     * Checks run in a fixed order and stop at the first failure with a toast: empty name, empty
     * phone, empty address, then phone format. For example, name "A", phone "" and address ""
     * shows only the phone message. A failed check sends no request and leaves loadingUI
     * untouched.
     */
    fun addShop(context: Activity, shopName: String, phone: String, address: String, pwd: String) {

        Logu.i("shopName:$shopName phone;$phone address:$address")

        if (TextUtils.isEmpty(shopName)) {
            ToastUtils.showShort(getApplication(), "店名不能为空")
            return
        } else if (TextUtils.isEmpty(phone)) {
            ToastUtils.showShort(getApplication(), "电话不能为空")
            return
        } else if (TextUtils.isEmpty(address)) {
            ToastUtils.showShort(getApplication(), "地址不能为空")
            return
        }
        if (!isMobiPhoneNum(phone)) {
            ToastUtils.showShort(getApplication(), "电话号码不合法")
            return
        }
        loadingUI.postValue(true)
        var localShop =UserManager.getInstance().getShopInfo()
        // Only a saved shop with a non-empty id takes the update path, and the return below leaves
        // addShop so no create request is also sent. A null shop or id "" falls through to
        // creation.
        localShop?.run {
            if (!TextUtils.isEmpty(this.id)) {
                Logu.i("updateShop")
                var shop  = Shop(shopName, phone, this.id, address)
                HttpPresenter.getInstance().updateShop(shop, object : SubscriberListener<HttpData<Shop>>() {
                    override fun onNext(t: HttpData<Shop>) {
                        super.onNext(t)
                        Logu.i("t:$t")
                        // Only code 0 counts as success: the returned shop is stored and the
                        // password step follows while loadingUI is still true.
                        if (t.code == 0) {
                            UserManager.getInstance().saveShop(t.data)
                            updatePwd(context, pwd)
                        } else {
                            loadingUI.postValue(false)
                            ToastUtils.showShort(getApplication(), t.message)
                        }
                    }

                    // The loading state is cleared before the base listener handles the error, so
                    // the dialog closes after a failed request.
                    override fun onError(e: Throwable) {
                        loadingUI.postValue(false)
                        super.onError(e)
                        Logu.i(e.message);
                    }
                })
                return
            }
        }
        Logu.i("addShop")
        // Creation puts an empty string in Shop's id position.
        var shop = Shop(shopName, phone, "", address)
        HttpPresenter.getInstance().addShop(shop, object : SubscriberListener<HttpData<Shop>>() {
            override fun onNext(t: HttpData<Shop>) {
                super.onNext(t)

                Logu.i("t:$t")
                if (t.code == 0) {
                    UserManager.getInstance().saveShop(t.data)
                    updatePwd(context, pwd)
                } else {
                    loadingUI.postValue(false)
                    ToastUtils.showShort(getApplication(), t.message)
                }
            }

            override fun onError(e: Throwable) {
                loadingUI.postValue(false)
                super.onError(e)
                Logu.i(e.message);
            }
        })
    }
    /**
     * An empty pwd skips the request and posts finishUI at once. Otherwise loadingUI is posted
     * true again, and the screen closes only on code 0. On any other code the server message is
     * toasted and the screen stays open.
     */
    fun updatePwd(context: Activity, pwd: String) {
        // Only a mask is logged, not the password value.
        Logu.i(" pwd;*** ")
        if (TextUtils.isEmpty(pwd)) {
            finishUI.postValue(true)
            return
        }
        loadingUI.postValue(true)
        HttpPresenter.getInstance().updatePwd(pwd, object:SubscriberListener<HttpData<UserInfo>>(){
            override fun onNext(t: HttpData<UserInfo>) {
                super.onNext(t)
                loadingUI.postValue(false)
                if (t.code == 0) {
                    finishUI.postValue(true)
                } else {
                    ToastUtils.showShort(getApplication(), t.message)
                }
            }

            override fun onError(e: Throwable) {
                loadingUI.postValue(false)
                super.onError(e)
                Logu.i(e.message);
            }
        })
    }


}
