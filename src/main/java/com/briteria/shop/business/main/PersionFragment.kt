/*
 * Shows the signed-in user's name and shop details, with buttons to edit them or log out. setInfo
 * runs from initDatas, whenever the fragment becomes visible, and on resume while visible.
 * setUserVisibleHint can arrive before onCreateView. For that reason, setInfo skips work when the
 * views are absent, and the activity calls wait for isCreateView.
 */
package com.briteria.shop.business.main

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.briteria.shop.App
import com.briteria.shop.R
import com.briteria.shop.base.BaseFragment
import com.briteria.shop.bean.Shop
import com.briteria.shop.business.user.LoginActivity
import com.briteria.shop.business.user.UserUpdateActivity
import com.briteria.shop.manager.UserManager
import com.evleren.common.log.Logu
import kotlinx.android.synthetic.main.userinfo.*

class PersionFragment : BaseFragment() {

    // This is set once the layout is inflated and never cleared. It tells setUserVisibleHint
    // whether the host activity's title bar can be adjusted.
    private var isCreateView = false;
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.userinfo, container, false)
        Logu.w("view:" + view)
        isCreateView = true
        return view
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.user_info))
        hideBack()
    }

    override fun initEvents() {
        super.initEvents()
        btn_update.setOnClickListener(this)
        btn_login.setOnClickListener(this)
    }

    override fun initDatas() {
        super.initDatas()
        setInfo()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logu.i("isVisibleToUser:" + isVisibleToUser + " isCreateView:" + isCreateView)
        if (isVisibleToUser) {
            setInfo()
        }
        // This casts the host to MainActivity, so this fragment assumes it is placed only inside
        // that activity.
        if (isVisibleToUser && isCreateView) {
            (getActivity() as MainActivity).hideBack()
            (getActivity() as MainActivity).hideLayoutLeft()
        }
    }

    override fun onResume() {
        super.onResume()
        Logu.i("isVisibleToUser:" + getUserVisibleHint())
        // Refreshing on resume lets details edited in UserUpdateActivity appear on return, but
        // only for the page currently shown.
        if (getUserVisibleHint()) {
            setInfo()
        }
    }

    override fun onStop() {
        super.onStop()
        Logu.i("isVisibleToUser:" + getUserVisibleHint())
    }

    fun setInfo() {
        val userInfo = UserManager.getInstance().getUserInfo()
        val shop: Shop? = UserManager.getInstance().getShopInfo()
        Logu.i("shop:" + shop + ",tv_name_value:" + tv_name_value)

        // Synthetic view lookups yield null when no view exists yet, for example when a visibility
        // change precedes onCreateView, so nothing is bound then.
        if (tv_name_value != null) {
            tv_name_value.setText(userInfo?.name)
            tv_shop_name_value.setText(shop?.name)
            tv_shop_tel_value.setText(shop?.phone)
            tv_shop_address_value.setText(shop?.addr)
            // A missing shop or a shop with an empty name counts as no shop info, so the button
            // offers to add info instead of to update it.
            if (shop == null || TextUtils.isEmpty(shop?.name)) {
                btn_update.setText(getString(R.string.info_add))
            } else {
                btn_update.setText(getString(R.string.update))
            }
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            btn_update.id -> {
                UserUpdateActivity.start(activity)
            }
            btn_login.id -> {
                // Logging out clears the user and shop state and the app data, opens login, and
                // finishes the host activity so Back cannot return to it.
                UserManager.getInstance().cleanAll()
                App.app!!.deleteData()
                LoginActivity.start(activity)
                activity.finish()
            }
        }
    }

}
