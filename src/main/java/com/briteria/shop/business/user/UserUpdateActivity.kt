/*
 * Shows an edit form for the signed-in user's shop, prefilled from UserManager, and hands the
 * entered shop name, phone, address and password to UserUpdateViewModel. The activity makes no
 * network calls itself. The OK button, or Done/Enter on the address field, calls addShop. The
 * activity then mirrors the view model's loadingUI in the base class's dialog and closes when
 * finishUI emits. viewModel must be assigned in initView before initEvents subscribes to it.
 */
package com.briteria.shop.business.user

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.manager.UserManager

class UserUpdateActivity : BaseActivity(), TextView.OnEditorActionListener {



    companion object {
        /**
         * A null context still builds the Intent, but nothing is started.
         */
        fun start(content: Context?) {
           Intent(content, UserUpdateActivity::class.java).apply {
               content?.startActivity(this)
           }
        }

    }

    private lateinit var viewModel: UserUpdateViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.userinfo_update)
        init()
    }

    override fun initView() {
        super.initView()
        // ViewModelProviders scopes the model to this activity, so a screen recreated after a
        // configuration change gets the same instance and its running requests report to the new
        // observers.
        viewModel = ViewModelProviders.of(this).get(UserUpdateViewModel::class.java)
        setTitle(getString(R.string.use_info_update))
        initLoading("信息修改中....")
    }

    override fun initEvents() {
        super.initEvents()
        findViewById<Button>(R.id.btn_ok).setOnClickListener(this)
        // A null value is ignored; true shows and false dismisses the base class's mDailg.
        viewModel.loadingUI.observe(this, Observer {
            it?.let {
                if (it) {
                    mDailg.show()
                } else {
                    mDailg.dismiss()
                }
            }
        })
        // Any emitted value closes the screen, whatever it holds.
        viewModel.finishUI.observe(this, Observer { finish() })
        findViewById<EditText>(R.id.et_shop_address).setOnEditorActionListener(this)
    }

    override fun initDatas() {
        super.initDatas()
        // Missing user or shop data reaches setText as null through the safe calls, leaving that
        // field empty.
        val userInfo = UserManager.getInstance().getUserInfo()
        val shop = UserManager.getInstance().getShopInfo()
        findViewById<TextView>(R.id.tv_name_value).text = userInfo?.name
        findViewById<EditText>(R.id.et_shop_name).setText(shop?.name)
        findViewById<EditText>(R.id.et_shop_tel).setText(shop?.phone)
        findViewById<EditText>(R.id.et_shop_address).setText(shop?.addr)
        // run returns Unit for any non-null shop, so the elvis branch runs only when no shop is
        // saved. layout_pwd is hidden for a null shop or an empty name, e.g. name "" gives GONE,
        // name "A" stays visible.
        shop?.run {
            if (TextUtils.isEmpty(this.name)) {
                val layout = findViewById<ConstraintLayout>(R.id.layout_pwd)
                layout.visibility = View.GONE
            }
        } ?: let {
            val layout = findViewById<ConstraintLayout>(R.id.layout_pwd)
            layout.visibility = View.GONE
        }
    }

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        // Reacts to the IME Done action or only the key-down half of a hardware Enter, so one
        // press does not submit twice.
        if (actionId == EditorInfo.IME_ACTION_DONE
                || event != null && event.keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_DOWN) {
            when (v) {
                findViewById<EditText>(R.id.et_shop_address) -> {
                    this.onClick(findViewById<Button>(R.id.btn_ok))
                }
            }
        }

        // Returning false leaves the event unconsumed, so the default editor handling still runs
        // after the submit.
        return false
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // A null view gives a null id, which matches no branch.
        when(v?.id) {
            findViewById<Button>(R.id.btn_ok).id -> {
                var shopName = findViewById<EditText>(R.id.et_shop_name).text.toString()
                var phone = findViewById<EditText>(R.id.et_shop_tel).text.toString()
                var address = findViewById<EditText>(R.id.et_shop_address).text.toString()
                var pwd= findViewById<EditText>(R.id.et_pwd).text.toString()
                // Raw text, possibly empty, is passed unchanged; all checks happen in addShop.
                viewModel.addShop(this, shopName,  phone, address,  pwd)
            }
        }
    }
}
