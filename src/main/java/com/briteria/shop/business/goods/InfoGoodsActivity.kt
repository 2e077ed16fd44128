/*
 * Shows one goods item: it takes either a goods code, which it looks up on the server, or a ready
 * Goods object passed in the Intent, and renders it through InfoGoodsViewModel's LiveData. The
 * view model's loadingUI drives the progress dialog, and its goodsUI fills the text fields and
 * starts a bitmap load whose result is kept for a full-size picture fragment. Clicks open that
 * fragment, toggle the extra info section, or launch AddOrUpdateGoodsActivity in a mode derived
 * from type. EventBus Goods events, registered in initView and unregistered in onDestroy, push
 * edited data back into goodsUI.
 */
package com.briteria.shop.business.goods

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.ScrollView
import android.widget.TextView

import com.facebook.drawee.view.SimpleDraweeView
import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.bean.Goods
import com.briteria.shop.manager.UserManager
import com.briteria.shop.utils.FrescoLoadUtil
import com.briteria.shop.views.DialogListener
import com.briteria.shop.views.MyDialog
import com.evleren.common.log.Logu

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class InfoGoodsActivity : BaseActivity() {
    private lateinit var viewModel: InfoGoodsViewModel
    private var code: String? = null
    private var goods: Goods? = null
    /**
     * Compared against the companion INFO_FROM_* constants, which carry the same values 0, 1 and
     * 2.
     */
    private var type: Int = 0 //0:正常 1：订单修改 2:订单添加
    private var goodsPicBitmap: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.info_goods2)
        init()
    }

    override fun initView() {
        super.initView()
        // viewModel is lateinit, and initEvents and initDatas both dereference it, so this
        // assignment has to happen before either of them runs.
        viewModel = ViewModelProviders.of(this)[InfoGoodsViewModel::class.java]
        code = intent.getStringExtra("code")
        // Casting to the nullable type leaves goods null when the Intent was built with the code
        // overload of start.
        goods = intent.getSerializableExtra("goods") as Goods?
        type = intent.getIntExtra("type", INFO_FROM_NORMAL)
        setTitle(getString(R.string.goods_info))
        initLoading("正在获取信息...")
        // Starting hidden matters because the ScrollView touch listener and the btn_info toggle
        // both read this visibility.
        findViewById<ConstraintLayout>(R.id.layout_info_more).visibility = View.GONE
        findViewById<TextView>(R.id.tv_sale_price_value).text = ""
        findViewById<TextView>(R.id.tv_sale_price_value).paint.flags = Paint.UNDERLINE_TEXT_FLAG
        findViewById<TextView>(R.id.tv_sale_price_value).paint.isAntiAlias = true
        // In order-info mode the update button is hidden, so the FROM_ORDER_INFO branch in onClick
        // is never reached by a click.
        if (type == INFO_FROM_ORDER_INFO) {
            findViewById<TextView>(R.id.btn_update).visibility = View.GONE
        }
        // Subscribes updateGoods; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this)

    }

    override fun initEvents() {
        super.initEvents()
        findViewById<SimpleDraweeView>(R.id.iv_goods_pic2).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_update).setOnClickListener(this)
        findViewById<TextView>(R.id.btn_info).setOnClickListener(this)
        // A null value is ignored, so only an explicit true or false shows or dismisses the
        // dialog.
        viewModel.loadingUI.observe(this, android.arch.lifecycle.Observer {
            if (it != null) {
                if (it)
                    mDailg.show()
                else
                    mDailg.dismiss()
            }
        })
        viewModel.goodsUI.observe(this, android.arch.lifecycle.Observer {
            setTitle(it?.name)
            findViewById<TextView>(R.id.tv_src_price_value).text = "¥ ${it?.inprice}元"
            findViewById<TextView>(R.id.tv_sale_price_value).text = "¥ ${it?.outprice}元"
            findViewById<TextView>(R.id.tv_num_value).text = "${it?.num}"
            findViewById<TextView>(R.id.tv_note_value).text = it?.comment
            // The drawee only displays the image; loadImage separately fetches a Bitmap that the
            // picture-click handler needs.
            findViewById<SimpleDraweeView>(R.id.iv_goods_pic2).setImageURI(it?.pic)
            loadImage(it?.pic)
        })
        // Scrolling is consumed while the extra info section is hidden
        findViewById<ScrollView>(R.id.layoutScrollVeiw).setOnTouchListener { v, event ->
            (findViewById<ConstraintLayout>(R.id.layout_info_more).visibility != View.VISIBLE)
        }

    }

    override fun initDatas() {
        super.initDatas()
        // When no shop id is available, nothing is loaded and the screen keeps its empty fields.
        val shopId = UserManager.getInstance().getShopId()
        Logu.i("shopId:$shopId")

        if (shopId != null) {
            // A non-empty code takes priority over a passed Goods object, so a start call with a
            // code always triggers a server lookup.
            if (!TextUtils.isEmpty(code)) {
                // Only shopId and code carry meaning in this query object; the other fields are
                // zero or empty placeholders.
                val goods = Goods(shopId, code!!, "", 0, 0.0f, 0.0f, "", "")
                viewModel.getGoodsInfo(goods) {
                    if (!it) {
                        tipGoodsDo()
                    }
                }
            } else if (this.goods != null) {
                // A passed Goods object is shown directly without any network request.
                viewModel.goodsUI.postValue(this.goods)
            } else {
                Logu.e("param is null ")
            }
        }
    }

    private var tipDialog: MyDialog? = null
    /**
     * This is reached only from the code branch of initDatas, so code is non-null when the OK
     * handler uses code!!. Both dialog buttons finish this activity.
     */
    fun tipGoodsDo() {
        var content = "商品不存在是否添加商品 ？"
        tipDialog = MyDialog(this, "是", "", "否")
        tipDialog?.setContent(content)
        tipDialog?.setCancelOnClick(DialogListener() {
            it.dismiss()
            this@InfoGoodsActivity.finish()
        })
        tipDialog?.setOkOnClick(DialogListener() {
            it.dismiss()
            AddOrUpdateGoodsActivity.start(this@InfoGoodsActivity,
                    AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_NORMAL, code!!)
            this@InfoGoodsActivity.finish()
        })
        tipDialog?.show()
    }

    /**
     * This tag links the fragment added in onClick with the check in onTouchEvent.
     */
    private val SHOW_PIC_TAG = "goods_pic"
    private fun loadImage(path: String?) {
        Logu.i("path:" + path)
        if (path != null) {
            // On cancel or failure goodsPicBitmap keeps its previous value, which is null if no
            // load has succeeded, and picture clicks then do nothing.
            FrescoLoadUtil.getInstance().loadImageBitmap(path, object : FrescoLoadUtil.FrescoBitmapCallback<Bitmap> {
                override fun onCancel(uri: Uri?) {

                }

                override fun onFailure(uri: Uri?, throwable: Throwable?) {
                }


                override fun onSuccess(uri: Uri?, result: Bitmap?) {
                    goodsPicBitmap = result
                }

            })
        }
    }

    /**
     * While the picture fragment is present and not hidden, the activity consumes touches instead
     * of passing them on.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        var fragment = supportFragmentManager.findFragmentByTag(SHOW_PIC_TAG)
        if (fragment != null && !fragment.isHidden) {
            Logu.i("")
            return true
        }
        return super.onTouchEvent(event)
    }

    /**
     * The handler compares the clicked id against each view's id in turn, and every matched branch
     * returns.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        val vId = v?.id
        val viewIdPic = findViewById<SimpleDraweeView>(R.id.iv_goods_pic2).id
        if (vId != null && vId == viewIdPic) {
            if (goodsPicBitmap != null) {
                var fragment = supportFragmentManager.findFragmentByTag(SHOW_PIC_TAG)
                Logu.i("f:" + fragment)
                // A new fragment is added to the back stack, so Back removes it. If one already
                // exists, only its bitmap is replaced. commitAllowingStateLoss lets the commit go
                // through even after state has been saved.
                if (fragment == null || fragment !is GoodsPicFragment) {
                    fragment = GoodsPicFragment.newInstance(goodsPicBitmap!!)
                    val fragmentTransaction = supportFragmentManager.beginTransaction()
                            .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                            .replace(R.id.layout_dialog, fragment, SHOW_PIC_TAG).addToBackStack(null)
                    fragmentTransaction.commitAllowingStateLoss()
                } else {
                    fragment.setGoodsPic(goodsPicBitmap!!)
                }
            }
            return
        }
        val viewIdInfo = findViewById<TextView>(R.id.btn_info).id
        if (vId != null && vId == viewIdInfo) {
            if (findViewById<ConstraintLayout>(R.id.layout_info_more).visibility == View.VISIBLE
            ) {
                findViewById<ConstraintLayout>(R.id.layout_info_more).visibility = View.GONE
            } else {
                findViewById<ConstraintLayout>(R.id.layout_info_more).visibility = View.VISIBLE
            }
            return
        }
        val viewIdUpdate = findViewById<TextView>(R.id.btn_update).id
        if (vId != null && vId == viewIdUpdate) {
            // Maps the screen mode to the editor mode. For example, type 2 (INFO_FROM_ORDER_ADD)
            // becomes ADD_UPDATE_GOODS_FROM_ORDER_ADD, and any other value stays FROM_NORMAL.
            var addUpdateType = AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_NORMAL
            if (type == INFO_FROM_ORDER_ADD) {
                addUpdateType = AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_ORDER_ADD
            } else if (type == INFO_FROM_ORDER_INFO) {
                addUpdateType = AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_ORDER_INFO
            }
            // When the activity was started without a code, goods must be non-null here, otherwise
            // goods!! throws.
            AddOrUpdateGoodsActivity.start(this@InfoGoodsActivity, addUpdateType, code ?: goods!!.gid)
            return
        }

    }

    /**
     * Runs on the main thread for each posted Goods event and refreshes the display through the
     * same goodsUI observer used for the initial load.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGoods(goods: Goods) {
        Logu.i("goods=" + goods)
        viewModel.goodsUI.postValue(goods)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    companion object {
        val INFO_FROM_NORMAL: Int = 0
        val INFO_FROM_ORDER_INFO: Int = 1
        val INFO_FROM_ORDER_ADD: Int = 2
        /**
         * Opening by code makes initDatas fetch the item from the server.
         */
        fun start(content: Context, code: String, type: Int) {
            val intent = Intent(content, InfoGoodsActivity::class.java)
            intent.putExtra("code", code)
            intent.putExtra("type", type)
            content.startActivity(intent)
        }

        /**
         * Opening with a Goods object displays it as passed, with no fetch.
         */
        fun start(content: Context, goods: Goods, type: Int) {
            val intent = Intent(content, InfoGoodsActivity::class.java)
            intent.putExtra("goods", goods)
            intent.putExtra("type", type)
            content.startActivity(intent)
        }
    }

}
