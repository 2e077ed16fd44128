/*
 * Builds a sales order screen. A code from the launching intent, or from a later new intent, is
 * looked up through SellViewModel, and matching goods become rows of the shared mOrderInfo, which
 * both the activity and its nested SellAdapter read and change. Row edits write straight into the
 * OrderItem objects: plus, minus, typed amounts and deletion. Every change ends in calculate,
 * which refreshes the total labels and the order's num and total. Goods edited elsewhere arrive
 * over EventBus and only refresh rows already in the order. Leaving with a non-zero amount asks
 * whether to save, and the save result is shown in a dialog whose button closes the screen.
 */
package com.briteria.shop.business.sell

import android.annotation.SuppressLint
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.bean.OrderItem
import com.briteria.shop.bean.getOrderItem
import com.briteria.shop.business.goods.AddOrUpdateGoodsActivity
import com.briteria.shop.business.goods.InfoGoodsActivity
import com.briteria.shop.business.scan.ScanActivity
import com.briteria.shop.manager.UserManager
import com.briteria.shop.views.DialogListener
import com.briteria.shop.views.MyDialog
import com.evleren.common.log.Logu

import kotlinx.android.synthetic.main.sell.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SellActivity : BaseActivity() {
    /**
     * The order being built. SellAdapter reads its items list for every row, so initView assigns
     * it before the adapter is attached.
     */
    lateinit var mOrderInfo: OrderInfo
    /**
     * The code to look up next. initDatas does nothing while it is null. It is cleared once goods
     * for it are added, or when the add-goods prompt's ok button is pressed.
     */
    private var code: String? = null
    /**
     * Only one dialog is kept at a time. Each tip method dismisses the showing one before
     * replacing this reference.
     */
    private var tipDialog: MyDialog? = null
    private lateinit var adapter: SellAdapter
    private lateinit var viewModel: SellViewModel
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sell)
        init()
    }

    /**
     * Replaces the code with the new intent's value and runs the lookup again. The rows built so
     * far stay, and found goods are added to them.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        code = intent?.getStringExtra("code")
        // A missing extra becomes an empty string, so initDatas does not stop at its null check.
        if(code == null) {
            code = ""
        }
        initDatas()
    }

    override fun initView() {
        super.initView()
        viewModel = ViewModelProviders.of(this).get(SellViewModel::class.java)
        setTitle(getString(R.string.order_info))
        initLoading("正在获取信息....")
        code = intent.getStringExtra("code")
        // Starts with an empty item list, so calculate, the adapter's count and the back check all
        // work before any goods arrive.
        mOrderInfo = OrderInfo("0",0,0f,"0")
        mOrderInfo.items = ArrayList()
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = SellAdapter(this)
        recycler_view.adapter = adapter
        // Registration here pairs with unregister in onDestroy. updateGoods receives Goods events
        // only between the two.
        EventBus.getDefault().register(this)
    }

    override fun initEvents() {
        super.initEvents()

        iv_add.setOnClickListener(this)
        // The view model's loading flag drives the shared loading dialog; a null value is ignored.
        viewModel.loadingUI.observe(this, Observer {
            it?.let {
                if(it) mDailg.show() else mDailg.dismiss()
            }
        })
        // Found goods are added as a scan, either as a new row with amount 1 or as one more of an
        // existing row. code is then cleared, so a later initDatas without a new code does
        // nothing.
        viewModel.goodsUI.observe(this, Observer {
            adapter.setData(it!!,false)
            code = null
        })
        viewModel.saveUI.observe(this, Observer {
            tipSaveDo(it!!)
        })
    }

    override fun initDatas() {
        super.initDatas()
        var shopId = UserManager.getInstance().getShopId()
        Logu.i("shopId:" + shopId)
        // A lookup needs both a shop id and a code; without either, no request is made.
        if (shopId == null) return
        if (code == null) return
        // Only the shop id and code are filled in; the other constructor arguments are blanks or
        // zeros.
        var goods = Goods(shopId, code!!, "",0, 0f,0f,"","")
        // When the callback's result is false, the user is offered to add goods for this code.
        viewModel.getGoodsInfo(goods) {
            if (it == false) {
                tipAddGoods()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        Logu.d()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    fun gotoScanGoods() {
        ScanActivity.start(this, ScanActivity.TYPE_ORDER_ADD)
    }

    /**
     * The gid is not used; any amount change simply recomputes the whole order.
     */
    fun changeNum(gid: String) {
        calculate()
    }

    /**
     * Runs on the main thread because it touches the adapter. With update true, setData only
     * overwrites name, prices, picture and comment of a row whose gid matches, and never adds a
     * row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateGoods(goods: Goods) {
        Logu.i("goods=" + goods)
        adapter.setData(goods,true)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            iv_back.id -> {
                // mOrderInfo.num is the sum kept by calculate. The save prompt therefore appears
                // only if at least one unit is in the order; rows left at 0 do not count.
                if (mOrderInfo.num > 0) {
                    tipGotoSaveOrder()
                } else finish()
            }

            iv_add.id -> {
                gotoScanGoods()
            }

        }
    }

    /**
     * Sums the amounts, and amount times out price, over all rows. Example: rows of 2 at 3.5 and 1
     * at 10 give 3 items and 17.0, shown as "总计 ¥ 17.00元". A null amount counts as 0 in the count,
     * while the price step needs both amount and out price to be set.
     */
    fun calculate() {
        var num = 0
        var price = 0f
        mOrderInfo.items.forEach {
            num = num + (it.num ?: 0)
            price = price + it.outprice!! * it.num!!
        }
        // The labels are posted to the UI thread, while num and total are stored at once. The
        // order fields are therefore current when the method returns, even if the labels update
        // later.
        runOnUiThread(Runnable {
            tv_total_num.text = "数量 ${num}件"
            tv_total_price.text = String.format("总计 ¥ %.2f元", price)
        })
        mOrderInfo.num = num
        mOrderInfo.total = price
    }

    fun tipAddGoods() {
        tipDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        var content = "商品不存在，请先增加商品 ？"
        tipDialog = MyDialog(this, "不增加", "", "去增加")
        tipDialog!!.setContent(content)
        // The ok button only closes the prompt and clears code, so no add follows. The cancel
        // button opens the add-goods screen with the still-set code.
        tipDialog!!.setOkOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                code = null
            }
        })
        tipDialog!!.setCancelOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                AddOrUpdateGoodsActivity.start(
                        this@SellActivity,
                        AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_ORDER_ADD, code!!)
            }
        })
        tipDialog!!.show()
    }

    fun tipGotoSaveOrder() {
        tipDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        var content = "你即将退出,是否保存订单 ?"
        // There are three choices. The ok button leaves without saving, the center button only
        // closes the dialog, and the cancel button starts the save. The view model's saveUI answer
        // then reaches tipSaveDo.
        tipDialog = MyDialog(this, "直接退出", "在考虑下", "保存订单，并退出")
        tipDialog!!.setContent(content)
        tipDialog!!.setOkOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                finish()
            }
        })
        tipDialog!!.setCenterOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
            }
        })
        tipDialog!!.setCancelOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                // The text is set before saving, so the loading dialog shown through loadingUI
                // reads as saving.
                setLoadingContent("正在保存订单...")
                viewModel.saveOrder(mOrderInfo)
            }
        })
        tipDialog!!.show()
    }

    fun tipSaveDo(success: Boolean) {
        tipDialog?.let {
            if (it.isShowing) it.dismiss()
        }
        var content = "订单保存成功"
        if (success == false) {
            content = "订单保存失败"
        }
        // Only the center button gets a listener. It closes the screen whether the save succeeded
        // or failed.
        tipDialog = MyDialog(this, "", "返回", "")
        tipDialog!!.setContent(content)
        tipDialog!!.setCenterOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog) {
                dialog.dismiss()
                finish()
            }
        })
        tipDialog!!.show()
    }

    /**
     * Shows one row per order item plus a footer at the last position. It holds the activity to
     * reach mOrderInfo, recycler_view and calculate.
     */
    class SellAdapter(private val mContext: SellActivity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val TYPE_FOOTER = 100

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val holder: RecyclerView.ViewHolder
            if (viewType == TYPE_FOOTER) {
                var view =
                        LayoutInflater.from(parent.context).inflate(R.layout.sell_item_footer, parent, false)
                holder = SimpleFooterViewHolder(view)
            } else {
                var view =
                        LayoutInflater.from(parent.context).inflate(R.layout.sell_item, parent, false)
                holder = SimpleViewHolder(view)
            }

            return holder
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            //系统在为你显示适当的view 之前去手动更新它的内容
            if (viewHolder is SimpleFooterViewHolder) {
                //尾部无需绑定
            } else if (viewHolder is SimpleViewHolder) {
                //绑定商品行
                val item = mContext.mOrderInfo.items[position]
                viewHolder.tvName.setText(item.name)
                // a reused holder drops the watcher of its former row, which the new text would change
                viewHolder.tvNum.removeTextChangedListener(viewHolder.numWatcher)
                // This setText runs while no watcher is attached, so binding neither rewrites the
                // amount nor recalculates.
                viewHolder.tvNum.setText("" + item.num)
                viewHolder.tvPrice.setText("单价 ¥ " + item.outprice + "元")
                // Setting the text after plus also fires the watcher added below, which parses the
                // text into item.num and calls calculate; changeNum then recomputes once more.
                viewHolder.ivJia.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.num = item.num?.plus(1)
                        viewHolder.tvNum.setText("" + item.num)
                        mContext.changeNum(item.gid)
                    }

                })

                viewHolder.ivJian.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        item.num = item.num?.minus(1)
                        // Minus stops at 0. A row at 0 stays in the list until it is deleted.
                        if (item.num!! < 0) item.num = 0
                        viewHolder.tvNum.setText("" + item.num)
                        mContext.changeNum(item.gid)
                    }

                })

                viewHolder.layoutItem.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        InfoGoodsActivity.start(mContext, item.gid, InfoGoodsActivity.INFO_FROM_ORDER_ADD)
                    }

                })

                viewHolder.tvNum.setOnTouchListener(object : View.OnTouchListener {
                    // Touching the amount makes it focusable and moves the cursor to the end.
                    // Returning false leaves the touch to the EditText's own handling.
                    override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                        viewHolder.tvNum.isFocusable = true
                        viewHolder.tvNum.isFocusableInTouchMode = true
                        viewHolder.tvNum.setSelection(viewHolder.tvNum.length())
                        return false
                    }

                })

                viewHolder.tvNum.setSelection(viewHolder.tvNum.length())
                viewHolder.numWatcher = object : TextWatcher {
                    override fun afterTextChanged(s: Editable?) {
                        // Text that does not parse, such as an empty field, leaves item.num as it
                        // was. A negative number is stored as 0, though the field still shows it.
                        var num: Int? = item.num
                        try {
                            num = viewHolder.tvNum.text.toString().toInt()

                        } catch (e: Exception) {
                            Logu.i(e.message)
                        }

                        item.num = num
                        if (item.num!! < 0) item.num = 0
                        mContext.calculate()
                    }

                    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                    }

                    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

                    }

                }
                viewHolder.tvNum.addTextChangedListener(viewHolder.numWatcher)
                viewHolder.btnDelete.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // 删除后其它行位置会变化，取当前位置
                        val current = viewHolder.adapterPosition
                        if (current != RecyclerView.NO_POSITION) {
                            deleteRow(current)
                        }
                    }

                })
            }
        }

        /**
         * Example: with 3 items, getItemCount is 4 and position 3 is the footer; every other
         * position uses the default type.
         */
        override fun getItemViewType(position: Int): Int {
            if (position == mContext.mOrderInfo.items.size) {
                return TYPE_FOOTER
            }
            return super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            return mContext.mOrderInfo.items.size + 1
        }

        /**
         * 创建内容View
         */
        class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var tvNum: EditText = itemView.findViewById(R.id.et_num)
            internal var tvName: TextView = itemView.findViewById(R.id.tv_goods_name)
            internal var tvPrice: TextView = itemView.findViewById(R.id.tv_price)
            internal var ivJia: ImageView = itemView.findViewById(R.id.iv_jia)
            internal var ivJian: ImageView = itemView.findViewById(R.id.iv_jian)
            internal var btnDelete: Button = itemView.findViewById(R.id.btnDelete)
            internal var layoutItem: ConstraintLayout =
                    itemView.findViewById(R.id.layout_item)
            // the amount watcher of the row this holder was bound to last
            internal var numWatcher: TextWatcher? = null
        }

        /**
         * 创建尾部View
         */
        class SimpleFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        }

        /**
         * A linear search by gid that returns the first matching row, or null.
         */
        fun isExistGoods(gid: String): OrderItem? {
            mContext.mOrderInfo.items.forEach {
                if (gid == it.gid) return it
            }
            return null
        }

        /**
         * Positions after the removed row shift down by one. notifyItemRemoved lets the list move
         * them, and the totals are recomputed.
         */
        fun deleteRow(position: Int) {
            mContext.mOrderInfo.items.removeAt(position)
            notifyItemRemoved(position)
            mContext.calculate()
        }

        fun updateData(gid: String) {
            var item = isExistGoods(gid)
            item?.let {
                var index = mContext.mOrderInfo.items.indexOf(item)
                Logu.i("index:" + index)
                if (index < 0 || index >= mContext.mOrderInfo.items.size) return
                notifyItemRangeChanged(index, 1)
            }

        }

        /**
         * With update true, an existing row's details are edited. With update false, it is a scan:
         * an unknown gid appends a row with amount 1 at the end, and a known one gets one more.
         * Example: scanning the same goods twice gives one row with amount 2. That position is
         * then refreshed, the totals recomputed and the list scrolled there.
         */
        fun setData(goods: Goods,update:Boolean) {
            var index = 0
            Logu.d("")
            var item = isExistGoods(goods.gid)
            if (update) {//修改商品信息
                item?.let {
                    it.name = goods.name
                    it.outprice = goods.outprice
                    it.inprice = goods.inprice
                    it.pic = goods.pic
                    it.comment = goods.comment
                    index = mContext.mOrderInfo.items.indexOf(item)
                }
            } else {//扫码
                if (item == null) {
                    var oitem = goods.getOrderItem()
                    oitem.num = 1
                    mContext.mOrderInfo.items.add(oitem)
                    index = mContext.mOrderInfo.items.size - 1
                } else {
                    item.num = item.num?.plus(1)
                    index = mContext.mOrderInfo.items.indexOf(item)
                }
            }
            notifyItemRangeChanged(index, 1)
            mContext.calculate()
            mContext.recycler_view.scrollToPosition(index)
        }
    }


    companion object {
        /**
         * Starts the screen with the code to look up as the "code" extra, which initView and
         * onNewIntent read back.
         */
        fun start(content: Context, code: String) {
            var intent = Intent(content, SellActivity::class.java)
            intent.putExtra("code", code)
            content.startActivity(intent)
        }
    }
}
