/*
 * Login screen that reads a user name and password, hands them to LoginViewModel and reacts to the
 * ViewModel's LiveData. The ViewModel is fetched in initView, so it must exist before initEvents
 * subscribes to it. While loadingUI is true the progress dialog is shown. Any finishUI value opens
 * MainActivity and closes this screen. Pressing Done or Enter in the password field has the same
 * effect as tapping the login button.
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
import com.briteria.shop.base.BaseUpgradeActivity
import com.briteria.shop.business.main.MainActivity

import kotlinx.android.synthetic.main.login.*

/**
 * 登录
 */
class LoginActivity : BaseUpgradeActivity(),TextView.OnEditorActionListener{

    // Assigned in initView; reading it earlier throws UninitializedPropertyAccessException.
    private lateinit var viewModel :LoginViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.login)
        init()
    }

    override fun initView() {
        super.initView()
        // ViewModelProviders scopes the instance to this activity, so a recreated activity gets
        // the same LoginViewModel and its last LiveData values.
        viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        setTitle(getString(R.string.user_login))
        hideBack()
        initLoading("登录中....")
        setDrawableLeft(et_name, R.drawable.selector_user)
        setDrawableLeft(et_passwd, R.drawable.selector_passwd)
        et_passwd.setOnEditorActionListener(this)
    }

    override fun initEvents() {
        super.initEvents()
        btn_login.setOnClickListener(this)
        tv_new_register.setOnClickListener(this)
        // A null value is ignored; true shows the dialog and false dismisses it.
        viewModel.loadingUI.observe(this, Observer {
            if(it != null)
                if (it){
                    mDailg.show()
                }else{
                    mDailg.dismiss()
                }
        })
        // The posted value is never read, so any emission counts as a successful login.
        viewModel.finishUI.observe(this, Observer {
            MainActivity.start(this)
            finish()
        })
    }

    override fun initDatas() {
        super.initDatas()
    }

    companion object {
        fun start(content: Context) {
            val intent = Intent(content, LoginActivity::class.java)
            content.startActivity(intent)
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Requiring ACTION_DOWN for the Enter key means one key press submits once, not once on
        // its down event and again on its up event.
        if((actionId == EditorInfo.IME_ACTION_DONE)||((event != null)&&(KeyEvent.KEYCODE_ENTER == event.keyCode)&&(KeyEvent.ACTION_DOWN == event.action))){
            if(v == et_passwd) {
                onClick(btn_login)
            }
        }
        // Returning false leaves the event unconsumed, so the editor's default handling still
        // runs.
        return false
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // super.onClick has already seen the click; dispatch here is by view id.
        when(v?.id){
            btn_login.id ->{
                // The raw text is passed without trimming; the empty-field checks are done in the
                // ViewModel.
                viewModel.login(this,et_name.text.toString(),et_passwd.text.toString())
            }
            tv_new_register.id ->{
                RegisterActivity.start(this)
            }
        }
    }
}
