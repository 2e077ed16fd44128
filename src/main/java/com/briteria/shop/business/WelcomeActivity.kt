/*
 * Routes the user at launch: onCreate shows the login layout and calls init(), and initDatas asks
 * UserManager whether someone is logged in, opening LoginActivity if not and MainActivity if so.
 * It then calls finish(), so this screen does not stay on the back stack behind the one it opened.
 */
package com.briteria.shop.business

import android.os.Bundle
import android.view.View

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.business.main.MainActivity
import com.briteria.shop.business.user.LoginActivity
import com.briteria.shop.manager.UserManager
import com.evleren.common.log.Logu

class WelcomeActivity: BaseActivity(){
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        init()
    }

    override fun initView() {
        super.initView()

    }

    override fun initEvents() {
        super.initEvents()

    }

    override fun initDatas() {
        super.initDatas()

        if(!isLogin()){
            LoginActivity.start(this)
        }else{
            MainActivity.start(this)
        }
        finish()
    }

    /**
     * 检查是否已经登陆
     * @return true 已经登陆，false 没有登陆
     */
    private fun isLogin():Boolean{
        val isLogin = UserManager.getInstance().isLogin()
        Logu.i("isLogin:"+isLogin)
        return isLogin
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
        }
    }
}
