/*
 * Shows one order's line items in a list with a footer row, plus a total item count and total
 * price. The order id arrives as an intent extra, and initDatas asks OrderInfoViewModel to fetch
 * that order. The view model's loadingUI and orderInfoUI LiveData drive the progress dialog and
 * the list. When an order arrives, the activity stores it and the adapter swaps it in. The adapter
 * then calls back into calculate, which sums quantity and price into the two total views and
 * writes them back onto the order. Tapping an item opens that product's detail screen.
 */
package com.briteria.shop.business.orderinfo

import android.annotation.SuppressLint
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.bean.OrderItem
import com.briteria.shop.bean.getGoods
import com.briteria.shop.business.goods.InfoGoodsActivity
import com.briteria.shop.business.sell.SellActivity
import com.briteria.shop.manager.UserManager
import com.evleren.common.log.Logu
import kotlinx.android.synthetic.main.orderinfo.*

class OrderInfoActivity: BaseActivity() {

    // Set in initView, and initEvents and initDatas both read it, so initView has to run before
    // either of them.
    private lateinit var viewModel : OrderInfoViewModel
    private lateinit var adapter: OrderInfoAdapter
    // The order currently shown; calculate reads its items and writes the totals back into it.
    private lateinit var mOrderInfo: OrderInfo

    private var orderId = "0"

    companion object {
        /**
         * Passes the order id under the "orderid" extra key, which initView and onNewIntent read
         * back; a null context starts nothing.
         */
        fun start(content: Context?, orderId: String){
            val intent = Intent(content, OrderInfoActivity::class.java)
            intent.putExtra("orderid", orderId)
            content?.startActivity(intent)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.orderinfo)
        init()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Reuses this instance for a different order: the id is replaced and the order is fetched
        // again, and a missing extra becomes an empty string.
        orderId = intent?.getStringExtra("orderid") ?: ""
        initDatas()
    }

    override fun initView() {
        super.initView()
        viewModel = ViewModelProviders.of(this).get(OrderInfoViewModel::class.java)

        setTitle(getString(R.string.order_details))
        initLoading("正在获取信息....")
        orderId = intent?.getStringExtra("orderid") ?: ""
        // An empty placeholder order gives the adapter a list before the server replies; with no
        // items the list shows only the footer.
        mOrderInfo = OrderInfo("0", 0, 0f, "0")
        mOrderInfo.items = ArrayList<OrderItem>()
        recycler_view.layoutManager = LinearLayoutManager(this)
        adapter = OrderInfoAdapter(this, mOrderInfo)
        recycler_view.adapter = adapter
    }

    override fun initEvents() {
        super.initEvents()
        viewModel.loadingUI.observe(this, Observer {
            it?.let {
                if(it){
                    mDailg.show()
                }else{
                    mDailg.dismiss()
                }
            }
        })


        viewModel.orderInfoUI.observe(this, Observer {info->
            this.mOrderInfo = info!!
            adapter.setData(info)
        })
    }

    override fun initDatas() {
        super.initDatas()
        val shopId = UserManager.getInstance().getShopId()
        Logu.i("shopId:$shopId")
        if(shopId == null|| orderId == null)
            return
        viewModel.getOrderInfo(orderId)
    }


    override fun onResume() {
        super.onResume()
    }

    fun calculate(){
        var num = 0
        var price = 0f
        for(item in mOrderInfo.items){
            num += item.num?:0
            // A missing outprice or num counts as 0. For example, 2 × 3.5 + 1 × 10 gives
            // "总计 ¥ 17.00元".
            price += (item.outprice ?: 0f) * (item.num ?: 0)
        }
        // The labels are set on the UI thread, while the totals below are stored on the order
        // without waiting for that.
        runOnUiThread {
            tv_total_num.text = "数量 ${num}件"
            tv_total_price.text = String.format("总计 ¥ %.2f元", price)
        }

        mOrderInfo.num = num
        mOrderInfo.total = price
    }

    class OrderInfoAdapter(private val mContext: OrderInfoActivity, private var mOrderInfo: OrderInfo): RecyclerView.Adapter<RecyclerView.ViewHolder>(){

        /**
         * Any value other than the 0 that the default getItemViewType returns marks the footer.
         */
        private val TYPE_FOOTER = 100

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var holder : RecyclerView.ViewHolder
            if (viewType == TYPE_FOOTER){
                val view = LayoutInflater.from(parent.context).inflate(R.layout.sell_item_footer, parent, false)
                holder  = SellActivity.SellAdapter.SimpleFooterViewHolder(view)
            }else{
                val view = LayoutInflater.from(parent.context).inflate(R.layout.orderinfo_item, parent, false)
                holder = SimpleViewHolder(view)
            }


            return holder
        }

        @SuppressLint("ClickableViewAccessibility")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            // The footer row has nothing to bind.
            if(viewHolder is SellActivity.SellAdapter.SimpleFooterViewHolder){

            }else if(viewHolder is SimpleViewHolder){

                val item = mOrderInfo.items[position]
                viewHolder.tvName.text = item.name
                viewHolder.tvNum.text = "数量 ${item.num}"
                viewHolder.tvPrice.text = "单价 ¥ ${item.outprice}元"

                // Opens the product detail screen for this line, flagged as coming from an order.
                viewHolder.itemView.setOnClickListener {
                    InfoGoodsActivity.start(mContext, item.getGoods(),
                            InfoGoodsActivity.INFO_FROM_ORDER_INFO)
                }

            }
        }

        // The position right after the last item is the footer
        override fun getItemViewType(position: Int): Int {
            // With 3 items, positions 0 to 2 are items and position 3 is the footer.
            return if (position == mOrderInfo.items.size) TYPE_FOOTER else super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            // One extra row for the footer, so an empty order still has a count of 1.
            return mOrderInfo.items.size + 1;
        }

        fun setData(info: OrderInfo){
            Logu.d("")
            mOrderInfo = info
            notifyDataSetChanged()
            mContext.calculate()
        }

        class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var tvNum: TextView = itemView.findViewById(R.id.tv_num)
            internal var tvName : TextView = itemView.findViewById(R.id.tv_goods_name)
            internal var tvPrice = itemView.findViewById<TextView>(R.id.tv_price)
        }

        class SimpleFooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    }
}
