/*
 * Shows the current shop's orders as a paged pull-to-refresh list whose first row is a header for
 * choosing a time range. Pull-to-refresh, load-more and a range pick each adjust
 * `pageIndex`/`isMore` and go through `loadingData`, which calls `OrderViewModel.getOrders`. The
 * `orderList` observer passes each result to `OrderAdapter.setData`, which replaces or extends
 * `mDataset`, and the observer then finishes the refresh or load-more state and switches the empty
 * view. The nested adapter holds the fragment and reads its `mDataset`, `currenMark` and
 * `rankingArray` directly. Requests are only issued once the view exists and the page is visible,
 * and with no shop id a prompt dialog is shown instead.
 */
package com.briteria.shop.business.main

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.qqtheme.framework.picker.OptionPicker
import cn.qqtheme.framework.widget.WheelView

import com.scwang.smartrefresh.header.WaterDropHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.briteria.shop.R
import com.briteria.shop.base.BaseFragment
import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.bean.clone
import com.briteria.shop.business.orderinfo.OrderInfoActivity
import com.briteria.shop.business.user.UserUpdateActivity
import com.briteria.shop.manager.UserManager
import com.briteria.shop.room.Dao2
import com.briteria.shop.views.DialogListener
import com.briteria.shop.views.MyClassicsFooter
import com.briteria.shop.views.MyDialog
import com.evleren.common.log.Logu

class OrderFragment : BaseFragment() {

    private lateinit var adapter: OrderAdapter

    /**
     * Set in onCreateView; loadingData and setUserVisibleHint both check it, because the
     * visibility hint can arrive before any view exists.
     */
    private var isCreateView: Boolean = false

    /**
     * True once a request has been issued, so becoming visible again does not reload; cleared when
     * a first-page result comes back empty, so the next show retries.
     */
    private var isLoadData = false

    /**
     * Tells the observer whether the pending result is a next page (append, finish load-more) or a
     * first page (replace, finish refresh); only resetLoadData sets it back to false.
     */
    var isMore: Boolean = false

    private var mDialog: MyDialog? = null

    private lateinit var viewModel: OrderViewModel

    /**
     * One-based page number passed to getOrders: +1 per load-more, back to 1 on refresh or on an
     * empty first page.
     */
    var pageIndex = 1

    private var typeQuery: Int = Dao2.QUERY_ALL

    /**
     * Label of the chosen range; getQueryType maps it to a Dao2 query, and it must equal an entry
     * of rankingArray for the picker to preselect it.
     */
    var currenMark: String = "一周"

    var rankingArray = ArrayList<String>()

    /**
     * Shared with OrderAdapter: adapter position p (p ≥ 1) shows mDataset[p - 1], because row 0 is
     * the header.
     */
    var mDataset = ArrayList<OrderInfo>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.order, container, false)
        Logu.w("view:" + view)
        isCreateView = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView() {
        super.initView()

        setTitle(getString(R.string.order_list))
        hideBack()

        val header = WaterDropHeader(activity)
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setRefreshHeader(header)
        val footer = MyClassicsFooter(activity)
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setRefreshFooter(footer)
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setEnableAutoLoadMore(false)
        // initEvents observes viewModel.orderList, so the ViewModel has to be obtained before that
        // runs.
        viewModel = ViewModelProviders.of(this).get(OrderViewModel::class.java)
        (findViewById(R.id.recycler_view) as RecyclerView).layoutManager = LinearLayoutManager(activity)

        // The adapter receives the fragment itself so it can read mDataset and currenMark and call
        // resetLoadData.
        adapter = OrderAdapter(this)
        (findViewById(R.id.recycler_view) as RecyclerView).adapter = adapter
    }

    override fun initEvents() {
        super.initEvents()
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                resetLoadData()
            }
        })
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // isMore is set before the request so the observer treats the answer as an
                // appended page.
                isMore = true
                pageIndex += 1
                loadingData()
            }
        })
        viewModel.orderList.observe(this, Observer {
            // The LiveData value is assumed non-null here; isMore decides append versus replace.
            adapter.setData(it!!, isMore)
            Logu.i("isMore:$isMore")
            if (isMore) {
                (findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishLoadMore()
                // An empty next page marks no more data, which blocks further load-more until
                // resetLoadData clears it.
                if (it.size == 0) {
                    (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setNoMoreData(true)
                }
            } else {
                (findViewById(R.id.refreshLayout) as SmartRefreshLayout).finishRefresh()
                // An empty first page hides the list and shows the empty layout, and resets paging
                // so the next time the page becomes visible it loads again.
                if (it.size == 0) {
                    findViewById(R.id.layout_empty).visibility = View.VISIBLE
                    findViewById(R.id.refreshLayout).visibility = View.GONE
                    pageIndex = 1
                    isLoadData = false
                } else {
                    findViewById(R.id.layout_empty).visibility = View.GONE
                    findViewById(R.id.refreshLayout).visibility = View.VISIBLE
                }
            }
        })
    }

    override fun initDatas() {
        super.initDatas()
        // Cleared first so repeated calls do not duplicate entries; the order matters because
        // showDateView falls back to index 1, which is "一周", the default currenMark.
        rankingArray.clear()
        rankingArray.add("今日")
        rankingArray.add("一周")
        rankingArray.add("一月")
        rankingArray.add("一年")
        rankingArray.add("全部")
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logu.i("isVisibleToUser:" + userVisibleHint + " isLoadData:" + isLoadData)
        // Loads the first time the page becomes visible; later visibility changes load nothing
        // unless isLoadData was reset by an empty result.
        if (isVisibleToUser && !isLoadData) {
            loadingData()
        }

        // Casts the host to MainActivity, so this fragment only works inside that activity.
        if (isVisibleToUser && isCreateView) {
            (activity as MainActivity).hideBack()
            (activity as MainActivity).hideLayoutLeft()
        }
    }

    override fun onResume() {
        Logu.i("isVisibleToUser:" + userVisibleHint)
        super.onResume()

    }

    /**
     * Used by pull-to-refresh and by a range pick: back to page 1 in replace mode, and
     * no-more-data is cleared so load-more works again.
     */
    fun resetLoadData() {
        isMore = false
        pageIndex = 1
        (findViewById(R.id.refreshLayout) as SmartRefreshLayout).setNoMoreData(false)
        loadingData()
    }

    private fun loadingData() {
        val shopId = UserManager.getInstance().getShopId()
        // With an empty or null shop id no request is made; the user is asked to complete the shop
        // info instead.
        if (TextUtils.isEmpty(shopId)) {
            tipAddShop()
        } else {
            // Both checks are needed because the refresh listeners and setUserVisibleHint can fire
            // while the page is hidden or has no view.
            if (userVisibleHint && isCreateView) {
                isLoadData = true
                // The query type is recomputed from currenMark on every request, so a new range
                // applies from the next load on.
                typeQuery = getQueryType()
                viewModel.getOrders(typeQuery, pageIndex)
            }
        }
    }

    private fun getQueryType(): Int {
        // Any label not listed falls back to QUERY_ALL.
        return when (currenMark) {
            "一周" -> Dao2.QUERY_WEEK
            "一月" -> Dao2.QUERY_MONTH
            "一年" -> Dao2.QUERY_YEAR
            "全部" -> Dao2.QUERY_ALL
            "今日" -> Dao2.QUERY_TODAY
            else -> Dao2.QUERY_ALL
        }
    }

    private fun tipAddShop() {
        // Dismisses a prompt still open from an earlier call, so repeated calls do not stack
        // dialogs.
        if (mDialog != null) {
            mDialog?.dismiss()
        }
        val dialog = MyDialog(activity, "", "确认", "")
        dialog.setContent("请先完善店铺信息")
        dialog.setCenterOnClick(object : DialogListener {
            override fun onClick(dialog: Dialog?) {
                // Confirm opens UserUpdateActivity and then closes the dialog.
                dialog?.let {
                    UserUpdateActivity.start(activity)
                    it.dismiss()
                }
            }
        })
        dialog.show()
        mDialog = dialog
    }

    override fun onClick(v: View?) {
        super.onClick(v)

        when (v?.id) {
        }
    }

    /**
     * Row 0 is always the date header and rows 1..n are orders; getItemCount adds one, so the
     * header still shows when mDataset is empty.
     */
    class OrderAdapter(private val mContext: OrderFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val HEAD_VIEW = 100

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return if (viewType == HEAD_VIEW) {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.order_date_item, parent, false)
                SimpleDateViewHolder(view)
            } else {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.order_item, parent, false)
                SimpleViewHolder(view)
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            if (position == 0) {
                //头部view
                if (viewHolder is SimpleDateViewHolder) {
                    viewHolder.tvDate.setText(mContext.currenMark)
                    viewHolder.itemView.setOnClickListener { showDateView(viewHolder) }
                }
            } else {
                // Position 3, for example, shows mDataset[2].
                val item = mContext.mDataset.get(position - 1)
                if (viewHolder is SimpleViewHolder) {
                    viewHolder.tvName.setText("订单日期: ${item.getCreateTimeStr()}")
                    viewHolder.tvNum.setText("数量: ${item.num}件")
                    // The total is shown with two decimals, e.g. 12.5 becomes "¥ 12.50元".
                    viewHolder.tvPrice.setText(String.format("总价: ¥ %.2f元", item.total))
                    viewHolder.itemView.setOnClickListener {
                        OrderInfoActivity.start(mContext.activity, item.orderid)
                    }
                }
            }
        }

        override fun getItemViewType(position: Int): Int {
            // Every row except the header uses the default view type.
            return if (position == 0) HEAD_VIEW else super.getItemViewType(position)
        }

        override fun getItemCount(): Int {
            return mContext.mDataset.size + 1
        }

        fun setData(newData: ArrayList<OrderInfo>, add: Boolean) {
            Logu.d(newData.size.toString() + "")
            // mDataset is filled from a new list of clone() results rather than from newData
            // itself.
            val tmp = ArrayList<OrderInfo>(newData.size)
            newData.forEach {
                tmp.add(it.clone())
            }
            if (!add) {
                mContext.mDataset.clear()
                mContext.mDataset.addAll(tmp)
                notifyDataSetChanged()
            } else {
                // With 20 existing orders and 10 new ones, the insert is reported at positions 21
                // to 30.
                val size = mContext.mDataset.size
                mContext.mDataset.addAll(tmp)
                // adapter positions are shifted by one for the header row
                notifyItemRangeInserted(size + 1, tmp.size)
            }
        }

        fun showDateView(holder: SimpleDateViewHolder) {

            val picker = OptionPicker(mContext.activity, mContext.rankingArray)
            picker.setAnimationStyle(R.style.Animation_CustomPopup)
            picker.setOffset(2)
            // If currenMark is not in rankingArray, the picker preselects index 1.
            var index = mContext.rankingArray.indexOf(mContext.currenMark)
            if (index < 0) {
                index = 1
            }
            picker.setSelectedIndex(index)
            picker.setTextSize(20)
            picker.setPressedTextColor(mContext.activity.resources.getColor(R.color.colorNorm))
            picker.setCancelTextColor(mContext.activity.resources.getColor(R.color.colorNorm))
            picker.setSubmitTextColor(mContext.activity.resources.getColor(R.color.colorNorm))
            picker.setTitleTextColor(mContext.activity.resources.getColor(R.color.colorNorm))
            picker.setTopLineColor(mContext.activity.resources.getColor(R.color.colorNorm))
            picker.setContentPadding(10, 10)
            picker.setTextColor(mContext.activity.resources.getColor(R.color.colorNorm))
            picker.setDividerColor(mContext.activity.resources.getColor(R.color.colorNorm))
            val config = WheelView.DividerConfig()
            config.setAlpha(200)
            config.setColor(mContext.activity.resources.getColor(R.color.colorNorm))
            config.setThick(1F)
            config.setRatio(0F)
            picker.setDividerConfig(config)

            picker.setOnOptionPickListener(object : OptionPicker.OnOptionPickListener {
                override fun onOptionPicked(index: Int, item: String?) {
                    Logu.i("option:" + item)
                    // A pick stores the label, updates the header text at once and reloads from
                    // page 1 with the new range.
                    mContext.currenMark = item!!
                    holder.tvDate.setText(item)
                    mContext.resetLoadData()
                }
            })
            picker.show()
        }

        /**
         * Caches the three text views of an order row so binding does not look them up again.
         */
        class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var tvNum: TextView

            internal var tvName: TextView

            internal var tvPrice: TextView

            init {
                tvNum = itemView.findViewById(R.id.tv_num)
                tvName = itemView.findViewById(R.id.tv_goods_name)
                tvPrice = itemView.findViewById(R.id.tv_price)
            }
        }

        class SimpleDateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            internal var tvDate: TextView

            init {
                tvDate = itemView.findViewById(R.id.tv_date)
            }
        }
    }
}
