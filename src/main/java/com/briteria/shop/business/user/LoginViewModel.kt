/*
 * Validates the login form and sends it through HttpPresenter, reporting progress and success to
 * the screen as LiveData. An empty name is checked before an empty password, so only the first
 * failing rule is toasted and no request is sent. On a response with code 0, the typed name and
 * password are written onto the returned user, which is saved through UserManager before finishUI
 * fires. Any other code shows the server's message, and both the response and error paths clear
 * loadingUI.
 */
package com.briteria.shop.business.user

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.text.TextUtils

import com.briteria.shop.bean.UserInfo
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.manager.UserManager
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu

class LoginViewModel(appliccation: Application):AndroidViewModel(appliccation) {

    /**
     * Set to true when a request starts and to false when it answers or fails. postValue lets the
     * network callback update it off the main thread.
     */
    var loadingUI:MutableLiveData<Boolean> = MutableLiveData()
    // Observed by the screen shown now, which may be a new one after a rotation
    var finishUI:MutableLiveData<Boolean> = MutableLiveData()

    fun isExitName(){

    }

    fun login(context: Activity,name:String,pwd:String){
        Logu.i("name:$name")
        if(TextUtils.isEmpty(name)){
            ToastUtils.showShort(getApplication(),"用户名不能为空")
        }else if(TextUtils.isEmpty(pwd)){
            ToastUtils.showShort(getApplication(),"密码不能为空")
        }else{
            loadingUI.postValue(true)
            val useInfo = UserInfo(name,pwd)
            HttpPresenter.getInstance().login(useInfo,object :SubscriberListener<HttpData<UserInfo>>(){
                override fun onNext(t: HttpData<UserInfo>) {
                    super.onNext(t)
                    loadingUI.postValue(false)
                    // Code 0 is the only value treated as success.
                    if(t.code == 0){
                        // The typed credentials are copied onto the returned user so the saved
                        // record holds them.
                        t.data.name = name
                        t.data.pwd = pwd
                        UserManager.getInstance().saveUser(t.data!!)
                        finishUI.postValue(true)
                    }else{
                        ToastUtils.showShort(getApplication(),t.message)
                    }
                }

                override fun onError(e: Throwable) {
                    // The dialog is hidden before the listener's own error handling runs.
                    loadingUI.postValue(false)
                    super.onError(e)
                    Logu.i(e.message)
                }
            })
        }
    }

}
