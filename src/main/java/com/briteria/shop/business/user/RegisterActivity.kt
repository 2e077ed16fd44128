/*
 * Registration screen that collects a name, a password and a captcha, and shows a captcha image
 * produced by RegisterViewModel. The ViewModel also keeps the text that matches that image. A new
 * image is drawn in initDatas and again each time the image is tapped, and each draw replaces the
 * expected code. Tapping register, or pressing Done or Enter in the captcha field, passes the
 * three fields to reg. While loadingUI is true the progress dialog is shown. Any finishUI value
 * opens LoginActivity and closes this screen.
 */
package com.briteria.shop.business.user

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity

import kotlinx.android.synthetic.main.register.*

/**
 * 注册页面
 */
class RegisterActivity : BaseActivity(),TextView.OnEditorActionListener{

    // Assigned in initView; createCode reads it, so initDatas must run after initView.
    private lateinit var viewModel :RegisterViewModel
    private var code :String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.register)
        init()
    }

    override fun initView() {
        super.initView()
        viewModel = ViewModelProviders.of(this).get(RegisterViewModel::class.java)
        setTitle(getString(R.string.user_register))
        initLoading("注册中....")
        setDrawableLeft(et_name, R.drawable.selector_user)
        setDrawableLeft(et_passwd, R.drawable.selector_passwd)
        // Only the captcha field submits on Done or Enter; the other fields keep the default
        // editor behaviour.
        et_code.setOnEditorActionListener(this)
    }

    override fun initEvents() {
        super.initEvents()
        btn_register.setOnClickListener(this)
        iv_code.setOnClickListener(this)
        viewModel.loadingUI.observe(this, Observer {
            if(it != null)
                if (it){
                    mDailg.show()
                }else{
                    mDailg.dismiss()
                }
        })
        // The value is ignored; any emission means registration succeeded.
        viewModel.finishUI.observe(this, Observer {
            LoginActivity.start(this)
            finish()
        })
    }

    override fun initDatas() {
        super.initDatas()
        // Draws the first captcha so the ViewModel holds an expected code before the first submit.
        createCode()
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Same key rule as login: the IME Done action, or the key-down of Enter only, so one press
        // submits once.
        if((actionId == EditorInfo.IME_ACTION_DONE) ||((event != null)&&(KeyEvent.KEYCODE_ENTER == event.keyCode)&&(KeyEvent.ACTION_DOWN == event.action))){
            if(v == et_code) {
                onClick(btn_register)
            }
        }
        // False leaves the editor's default action in place.
        return false
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            btn_register.id ->{
                // The typed text goes through unchanged; reg does the case-insensitive captcha
                // check and the empty-field checks.
                viewModel.reg(this,et_name.text.toString(),et_passwd.text.toString(),et_code.text.toString())
            }
            //切换验证码
            iv_code.id ->{
                createCode()
            }
        }
    }

    // Each call replaces both the shown image and the code reg compares against, so an older image
    // stops matching.
    fun createCode(){
        iv_code.setImageBitmap(viewModel.createCode())
    }

    companion object {
        fun start(content: Context) {
            val intent = Intent(content, RegisterActivity::class.java)
            content.startActivity(intent)
        }
    }
}
