/*
 * Shows the home tab of MainActivity, with two round buttons that open the scan screen in input or
 * order-add mode and a gotoQuery entry that MainActivity calls for its left header button. Each of
 * these paths first reads the shop id from UserManager; when it is empty, a confirm dialog leading
 * to UserUpdateActivity is shown instead. isCreateView, set once the layout is inflated, lets the
 * visibility callbacks call into the host only after the view exists. Those callbacks cast the
 * host to MainActivity, so this fragment must be hosted there.
 */
package com.briteria.shop.business.main

import android.app.Dialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.briteria.shop.R
import com.briteria.shop.base.BaseFragment
import com.briteria.shop.business.scan.ScanActivity
import com.briteria.shop.business.user.UserUpdateActivity
import com.briteria.shop.manager.UserManager
import com.briteria.shop.views.DialogListener
import com.briteria.shop.views.MyDialog
import com.evleren.common.log.Logu

class HomeFragment : BaseFragment() {

    /**
     * Stays false until onCreateView runs, because the pager can call setUserVisibleHint before
     * the view exists; both visibility paths test it.
     */
    private var isCreateView = false
    /**
     * The last tip dialog shown, kept so that a new tip can close the old one first.
     */
    private var mDialog: MyDialog? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        var view = inflater.inflate(R.layout.home, container, false)
        Logu.w("view:$view")
        isCreateView = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.tab_home))
        showLayoutLeft()
    }

    override fun initEvents() {
        super.initEvents()
        view!!.findViewById<ImageView>(R.id.iv_oval_add).setOnClickListener(this@HomeFragment)
        view!!.findViewById<ImageView>(R.id.iv_oval_sell).setOnClickListener(this@HomeFragment)
    }

    override fun initDatas() {
        super.initDatas()

    }


    /**
     * Closes any earlier tip before building a new one, so repeated taps leave at most one tip
     * open; its single center button opens UserUpdateActivity and then dismisses the dialog.
     */
    private fun tipAddShop() {
        if (mDialog != null) {
            mDialog?.dismiss()
        }
        val dialog = MyDialog(activity, "", "确认", "")
        dialog.setContent("请先完善店铺信息")
        dialog.setCenterOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog?) {
                if (dialog != null) {
                    UserUpdateActivity.start(activity)
                    dialog.dismiss()
                }
            }
        })
        dialog.show()
        mDialog = dialog
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logu.i("isVisibleToUser:$isVisibleToUser isCreateView:$isCreateView")
        //控件在绘制之后才初始化，所以需要增加判断
        if (isVisibleToUser && isCreateView) {
            (activity as MainActivity).showLayoutLeft()
        }
    }

    /**
     * Repeats the same check on resume, so the host's left layout is shown again whenever a
     * visible, inflated home tab returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        Logu.i("isVisibleToUser:${this.userVisibleHint} isCreateView:$isCreateView")
        //控件在绘制之后才初始化，所以需要增加判断
        if (this.userVisibleHint && isCreateView) {
            (activity as MainActivity).showLayoutLeft()
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // The branches are compared in order against ids looked up in this fragment's view; a null
        // argument matches neither branch, and the click is ignored.
        when (v?.id) {
            view!!.findViewById<ImageView>(R.id.iv_oval_add).id -> {
                val shopId = UserManager.getInstance().getShopId()
                //如果店铺id为空，提示完子店铺信息
                if (TextUtils.isEmpty(shopId)) {
                    tipAddShop()
                } else {
                    //进入录入扫描页面
                    ScanActivity.start(activity, ScanActivity.TYPE_INPUT)
                }
            }
            view!!.findViewById<ImageView>(R.id.iv_oval_sell).id -> {
                val shopId = UserManager.getInstance().getShopId()
                //如果店铺id为空，提示完子店铺信息
                if (TextUtils.isEmpty(shopId)) {
                    tipAddShop()
                } else {
                    //进入订单扫描页面
                    ScanActivity.start(activity, ScanActivity.TYPE_ORDER_ADD)
                }
            }
        }
    }


    //点击左上角查询，进入查询页面
    fun gotoQuery() {
        val shopId = UserManager.getInstance().getShopId()
        //如果店铺id为空，提示完子店铺信息
        if (TextUtils.isEmpty(shopId)) {
            tipAddShop()
        } else {
            //进入查询扫描页面
            ScanActivity.start(activity, ScanActivity.TYPE_QUERY)
        }
    }
}
