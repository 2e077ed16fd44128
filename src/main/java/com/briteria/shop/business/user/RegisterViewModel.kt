/*
 * Generates registration captchas and submits sign-ups. createCode asks CodeUtils for a bitmap,
 * then reads its code into mCode for reg to compare against. reg checks the captcha first,
 * ignoring case, then an empty name, then an empty password, and toasts only the first failure.
 * When all checks pass it posts a request. On code 0 it fires finishUI; otherwise it toasts the
 * server message through the Activity it was given.
 */
package com.briteria.shop.business.user

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.graphics.Bitmap
import android.text.TextUtils

import com.briteria.shop.bean.UserInfo
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu
import com.evleren.common.utils.CodeUtils

class RegisterViewModel(appliccation: Application):AndroidViewModel(appliccation) {

    var loadingUI:MutableLiveData<Boolean> = MutableLiveData()
    // Observed by the screen shown now, which may be a new one after a rotation
    var finishUI:MutableLiveData<Boolean> = MutableLiveData()
    /**
     * Expected captcha text, overwritten by every createCode call.
     */
    private var mCode:String = ""

    fun createCode():Bitmap{
        val bitmap = CodeUtils.getInstance().createBitmap()
        // code is read after createBitmap, so mCode holds the value CodeUtils has once this image
        // is made.
        mCode =  CodeUtils.getInstance().code
        return bitmap
    }

    fun isExitName(){

    }

    fun reg(context: Activity,name:String,pwd:String,code:String){
        Logu.i("name:$name code:$code")
        // equals with ignoreCase true: an expected "aB3x" accepts a typed "AB3X".
        if(!mCode.equals(code,true)){
            ToastUtils.showLong(getApplication(),"验证码输入错误")
        }else if(TextUtils.isEmpty(name)){
            ToastUtils.showLong(getApplication(),"用户名不能为空")
        }else if(TextUtils.isEmpty(pwd)){
            ToastUtils.showLong(getApplication(),"密码不能为空")
        }else{
            loadingUI.postValue(true)
            val useInfo = UserInfo(name,pwd)
            HttpPresenter.getInstance().reg(useInfo,object :SubscriberListener<HttpData<Any>>(){
                override fun onNext(t: HttpData<Any>) {
                    super.onNext(t)
                    loadingUI.postValue(false)
                    if(t.code == 0){
                        finishUI.postValue(true)
                    }else{
                        // Unlike the validation toasts, this one uses the Activity passed to reg.
                        ToastUtils.showShort(context,t.message)
                    }
                }

                override fun onError(e: Throwable) {
                    // The dialog is dismissed before the listener's own error handling runs.
                    loadingUI.postValue(false)
                    super.onError(e)
                    Logu.i(e.message)
                }
            })
        }
    }
}
