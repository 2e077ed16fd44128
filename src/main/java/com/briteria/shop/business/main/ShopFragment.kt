/*
 * Shows the shop's goods in a paged, pull-to-refresh list, and switches the same RecyclerView to a
 * search view while the query box has focus. Refresh and load-more set pageIndex and isMore, then
 * call loadingData, which asks ShopViewModel for that page with the current keyQuery. The
 * goodsList observer passes each page to ShopAdapter, which appends it or replaces the rows. While
 * searching, typing filters the goods dictionary locally, and selectItem stores the key as history
 * on a worker thread and reloads page 1 from the server. Loading waits until the view exists and
 * the page is visible, and without a shop id a dialog asks the user to complete the shop details
 * first.
 */
package com.briteria.shop.business.main

import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.RecyclerView.ViewHolder
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.facebook.drawee.view.SimpleDraweeView
import com.scwang.smartrefresh.header.WaterDropHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.briteria.shop.R
import com.briteria.shop.base.BaseFragment
import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.GoodsList
import com.briteria.shop.bean.HistoryQuery
import com.briteria.shop.bean.clone
import com.briteria.shop.business.goods.InfoGoodsActivity
import com.briteria.shop.business.sell.SellActivity
import com.briteria.shop.business.user.UserUpdateActivity
import com.briteria.shop.manager.UserManager
import com.briteria.shop.room.Dao2
import com.briteria.shop.room.HistoryQueryDao
import com.briteria.shop.views.DialogListener
import com.briteria.shop.views.MyClassicsFooter
import com.briteria.shop.views.MyDialog
import com.evleren.common.log.Logu
import kotlin.concurrent.thread

class ShopFragment : BaseFragment() {

    /**
     * Set once the layout is inflated and never reset here; it gates loadingData and
     * initDataSource, because setUserVisibleHint can arrive before onCreateView, when there are no
     * views to use.
     */
    private var isCreateView = false
    /**
     * Becomes true once the first goods request is sent; while it is false, setUserVisibleHint and
     * onResume keep trying the initial load, so the first page is not fetched again on every
     * visibility change.
     */
    private var isLoadData = false
    private var mDialog : MyDialog? = null
    private lateinit var viewModel: ShopViewModel
    private lateinit var adapter : ShopAdapter
    private lateinit var queryAdapter : QueryAdapter

    //历史查询
    var historyDataSource = ArrayList<HistoryQuery>()
    //全部商品
    var queryDicDataSource = ArrayList<Goods>()
    //过滤商品,根据关键字
    var filterData = ArrayList<Goods>()

    private var handler = Handler()
    /**
     * Mode read from the arguments; ShopAdapter reads it per row to decide whether the select
     * button is shown.
     */
    var type = CALL_GOODS_FROM_TYPE_NORMAL
    /**
     * One-based page sent to getGoods; ShopAdapter.setData also reads it, so a page 1 result
     * always replaces the rows even when isMore is still true.
     */
    var pageIndex = 1
    /**
     * Current search text, null until typed; it is sent with every page request, so a typed but
     * uncommitted keyword also filters the next refresh or load-more.
     */
    private var keyQuery : String? = null
    /**
     * Tells the goodsList observer whether the pending request came from load-more, which decides
     * append versus replace and which finish call stops the spinner.
     */
    private var isMore : Boolean = false

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        val view: View? = inflater.inflate(R.layout.shop, container, false)
        Logu.w("view:" + view)
        isCreateView = true

        //创建时参数是arguments，恢复时是savedinstancestate
        val bundle = arguments
        // With no arguments bundle, or no "type" key in it, the fragment falls back to the normal
        // browse mode.
        type = bundle?.getInt("type", CALL_GOODS_FROM_TYPE_NORMAL) ?: CALL_GOODS_FROM_TYPE_NORMAL
        return view
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        //savedinstancestate也可以从此处取
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.goods_list))
        hideBack()
        view!!.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
        setDrawableLeft(view!!.findViewById<EditText>(R.id.et_query), R.drawable.selector_query)

        var header = WaterDropHeader(activity)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshHeader(header)
        var footer = MyClassicsFooter(activity)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setRefreshFooter(footer)
        // Load-more fires only when the user pulls up at the bottom, not automatically when the
        // end of the list is reached.
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setEnableAutoLoadMore(false)


        // Scoped to this fragment; viewModel is lateinit and initEvents observes its LiveData, so
        // this must run before initEvents.
        viewModel = ViewModelProviders.of(this).get(ShopViewModel::class.java)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(activity)
        // The adapter keeps the fragment to read type and pageIndex and to call selectGoods.
        adapter = ShopAdapter(this)
        view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

        // Created up front but attached to the RecyclerView only while the query box has focus.
        queryAdapter = QueryAdapter(this)
    }


    override fun initEvents() {
        super.initEvents()

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // A refresh starts again from page 1 and re-enables the footer after an earlier
                // no-more-data state.
                isMore = false
                pageIndex = 1
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
                loadingData()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                isMore = true
                // Incremented before the request, e.g. with pages 1 and 2 shown, pulling up asks
                // for page 3.
                pageIndex++
                loadingData()
            }
        })

        viewModel.goodsList.observe(this, object : Observer<GoodsList> {
            override fun onChanged(goodsList: GoodsList?) {
                adapter.setData(goodsList!!.list, isMore)
                Logu.i("isMore:" + isMore)
                if (isMore) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    // An empty page after load-more is taken as the end of the data; the no-more
                    // state lasts until a refresh or selectItem clears it.
                    if (goodsList.list.size == 0) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(true)
                    }
                } else {
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                }
            }
        })

        // Full goods dictionary for local filtering; a null value becomes an empty list, and
        // filterData is set to the same list object, not a copy, until the next keystroke builds a
        // new list.
        viewModel.queryDicList.observe(this, object: Observer<ArrayList<Goods>> {
            override fun onChanged(goodsList: ArrayList<Goods>?) {
                if (goodsList == null) {
                    queryDicDataSource = ArrayList()
                } else {
                    queryDicDataSource = goodsList;
                }
                filterData = queryDicDataSource;
            }
        })

        viewModel.historyQueryList.observe(this, object: Observer<ArrayList<HistoryQuery>> {
            override fun onChanged(historyList: ArrayList<HistoryQuery>?) {
                if (historyList == null) {
                    historyDataSource = ArrayList()
                } else {
                    historyDataSource = historyList;
                }
                // the shown rows follow the list read again (after a save or a clear)
                view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
            }
        })

        // Hiding the keyboard also clears focus, which through the focus listener swaps the goods
        // adapter back; only when a keyword was active does it clear the box and reload page 1
        // without one.
        view!!.findViewById<TextView>(R.id.tv_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                Logu.i("tv_cancel")
                hideSoftInput()
                if (!isKeyQueryEmpty()) {
                    keyQuery = ""
                    selectItem("", "")
                }
            }
        })
        view!!.findViewById<EditText>(R.id.et_query).setOnClickListener {
            // hideSoftInput turns focus off, so make the search box editable again and open the keyboard
            val etQuery = view!!.findViewById<EditText>(R.id.et_query)
            etQuery.isFocusable = true
            etQuery.isFocusableInTouchMode = true
            etQuery.requestFocus()
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(etQuery, 0)
        }
        // Swapping adapters makes the list show either the search rows or the goods, and the
        // cancel button is visible only during search.
        view!!.findViewById<EditText>(R.id.et_query).setOnFocusChangeListener(object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                Logu.i("hasFocus:" + hasFocus)
                if (hasFocus) {
                    view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = queryAdapter
                    view!!.findViewById<TextView>(R.id.tv_cancel).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
                    view!!.findViewById<TextView>(R.id.tv_cancel).visibility = View.GONE
                }
                view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
            }
        })

        view!!.findViewById<EditText>(R.id.et_query).addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Matching is a case-insensitive substring test on name, pyname or pyfirsts, e.g. "ab"
            // keeps goods whose pyname contains "AB"; pyname and pyfirsts are assumed non-null. An
            // empty box restores the whole dictionary.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Logu.i("onTextChanged")
                keyQuery = view!!.findViewById<EditText>(R.id.et_query).text.toString()
                if (!isKeyQueryEmpty()) {
                    val dataSource = ArrayList<Goods>()
                    for (gooods : Goods in queryDicDataSource) {
                        if (gooods.name.contains(keyQuery!!, true)
                                || gooods.pyname!!.contains(keyQuery!!, true)
                                || gooods.pyfirsts!!.contains(keyQuery!!, true)) {
                            dataSource.add(gooods)
                        }
                    }
                    filterData = dataSource
                } else {
                    filterData = queryDicDataSource
                }
                view!!.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.notifyDataSetChanged()
            }

        })

        view!!.findViewById<EditText>(R.id.et_query).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // Done or an Enter key-down commits the current text as the query; "0" is only
                // logged by selectItem, and returning false leaves the event to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode
                        && KeyEvent.ACTION_DOWN == event.action) {
                    Logu.i("")
                    selectItem(keyQuery, "0")
                }
                return false
            }
        })

    }

    override fun initDatas() {
        super.initDatas()
    }

    /**
     * Visibility hints can come before the view exists; loadingData then does nothing, and
     * onResume retries. The cast requires the host activity to be MainActivity.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        Logu.i("isVisibleToUser:" + isVisibleToUser + " isCreateView:" + isCreateView)

        Logu.i("isVisibleToUser:" + userVisibleHint + " isLoadData:" + isLoadData)
        if (isVisibleToUser && !isLoadData) {
            loadingData()
        }
        if (isVisibleToUser && isCreateView) {
            (activity as MainActivity).hideBack()
            (activity as MainActivity).hideLayoutLeft()
            initDataSource()
        }
    }

    override fun onResume() {
        Logu.i("isVisibleToUser:" + userVisibleHint)
        super.onResume()
        // Covers a page that is already visible when its view is created, which setUserVisibleHint
        // could not load; the query and history lists are read again on each visible resume.
        if (userVisibleHint && !isLoadData) {
            loadingData()
        }
        if (userVisibleHint && isCreateView) {
            initDataSource()
        }
    }

    /**
     * With no shop id, nothing is requested and isLoadData stays false, so the next visibility
     * change or resume tries again. With an id, the request goes out only when the page is visible
     * and its view exists.
     */
    private fun loadingData() {
        Logu.i("isCreateView:" + isCreateView)
        val shopId = UserManager.getInstance().getShopId()
        if (TextUtils.isEmpty(shopId)) {
            // before the view exists there is no activity for the dialog; onResume asks then
            if (isCreateView) tipAddShop()
        } else {
            if (userVisibleHint && isCreateView) {
                isLoadData = true

                viewModel.getGoods(pageIndex, keyQuery)
            }
        }
    }

    private fun hideSoftInput() {
        val imm : InputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view!!.findViewById<EditText>(R.id.et_query).windowToken, 0)
        // Turning focusability off before clearFocus keeps the box from taking focus straight
        // back; the focus loss restores the goods adapter.
        view!!.findViewById<EditText>(R.id.et_query).isFocusable = false
        view!!.findViewById<EditText>(R.id.et_query).isFocusableInTouchMode = false
        view!!.findViewById<EditText>(R.id.et_query).clearFocus()
    }

    private fun initDataSource() {
        viewModel.initDataSource()
    }

    /**
     * Runs the delete on a worker thread so the database call stays off the main thread.
     */
    fun deleteHistory() {
        thread {
            // remove the stored goods search history
            Dao2.getInstance().deleteHistory(HistoryQueryDao.HISTORY_QUERY_GOODS)
            // read the lists again, so the cleared rows go at once
            initDataSource()
        }
    }

    /**
     * Used by the cancel button and editor action here; a non-empty key is stored as a new history
     * entry with id 0 and the current time, then page 1 is requested with that key.
     */
    fun selectItem(key : String?, gid : String?) {
        Logu.i("key:" + key + ",gid:" + gid)
        hideSoftInput()
        keyQuery = key
        // setText fires onTextChanged, which reads the same text back into keyQuery and filters
        // the dictionary again.
        view!!.findViewById<EditText>(R.id.et_query).setText(keyQuery)
        if (!isKeyQueryEmpty()) {
            thread {
                val history = HistoryQuery(0, keyQuery!!,
                        HistoryQueryDao.HISTORY_QUERY_GOODS, System.currentTimeMillis())
                Dao2.getInstance().saveHistory(history)
                // the lists are read again once the new entry is stored, so it is listed
                initDataSource()
            }
        } else {
            initDataSource()
        }

        //并且查询相关商品
        pageIndex = 1
        // isMore is not reset here, but since pageIndex is 1, setData still replaces the rows
        // instead of appending.
        viewModel.getGoods(pageIndex, keyQuery)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setNoMoreData(false)
    }

    /**
     * True for both null and "".
     */
    fun isKeyQueryEmpty() : Boolean {
        return TextUtils.isEmpty(keyQuery)
    }

    /**
     * Opens the sale screen for the chosen goods and closes the host activity.
     */
    fun selectGoods(goods: Goods) {
        SellActivity.start(activity, goods.gid)
        activity.finish()
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.iv_img -> {

            }
        }
    }

    private fun tipAddShop() {
        // A dialog left from an earlier call is dismissed first, so repeated attempts without a
        // shop id do not stack dialogs.
        if (mDialog != null) {
            mDialog!!.dismiss()
        }
        mDialog = MyDialog(activity, "", "确认", "")
        mDialog!!.setContent("请先完善店铺信息")
        mDialog!!.setCenterOnClick(object : DialogListener {
            override fun onClick(clicked: Dialog?) {
                if (clicked != null) {
                    UserUpdateActivity.start(activity)
                    clicked.dismiss()
                }
            }
        })
        mDialog!!.show()
    }

    /**
     * Values of the "type" argument: 0 browses goods, 1 adds a select button to each row.
     */
    companion object{
        val CALL_GOODS_FROM_TYPE_NORMAL = 0
        val CALL_GOODS_FROM_TYPE_SELECT = 1
    }

    /**
     * Shows the goods rows, or a single empty placeholder row when there are none.
     */
    class ShopAdapter(mContext: ShopFragment, mDataset : ArrayList<Goods> = ArrayList()) : RecyclerView.Adapter<ViewHolder>() {

        private var mDataset = ArrayList<Goods>()
        private val TYPE_EMPTY = 100
        private val TYPE_ITEM = 101
        private val mContext: ShopFragment

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val viewHolder: ViewHolder
            val v: View
            if (viewType == TYPE_EMPTY) {
                v = LayoutInflater.from(parent.context).inflate(R.layout.layout_empty, parent, false)
                viewHolder = EmptyViewHolder(v)
            } else {
                v = LayoutInflater.from(parent.context).inflate(R.layout.shop_item, parent, false)
                viewHolder = SimpleViewHolder(v)
            }
            return viewHolder
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            if (holder is EmptyViewHolder) {
            } else if (holder is SimpleViewHolder) {
                // Reached only with a non-empty list, since an empty list gives one TYPE_EMPTY
                // row.
                val item : Goods = mDataset[position]
                holder.tvName.text = item.name
                holder.ivGoodsPic.setImageURI(item.pic)
                holder.tvNum.text = "数量 " + item.num + "件"
                holder.tvPrice.text = "单价 ¥ " + item.outprice + "元"
                // Tapping a row always opens the goods details, in either mode.
                holder.itemView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        InfoGoodsActivity.start(mContext.activity, item.gid, InfoGoodsActivity.INFO_FROM_NORMAL)
                    }
                })
                // Only select mode shows the radio, whose tap hands the goods back through
                // selectGoods.
                if (mContext.type == CALL_GOODS_FROM_TYPE_NORMAL) {
                    holder.ivRadio.visibility = View.GONE
                } else {
                    holder.ivRadio.visibility = View.VISIBLE
                    holder.ivRadio.setOnClickListener(object: View.OnClickListener {
                        override fun onClick(v: View?) {
                            mContext.selectGoods(item)
                        }
                    })
                }
            }
        }

        override fun getItemCount(): Int {
            // An empty list still counts one item, so the placeholder appears; getItemViewType
            // returns TYPE_EMPTY for it.
            return if (mDataset.size == 0) 1 else mDataset.size
        }

        override fun getItemViewType(position: Int): Int {
            return if (mDataset.size == 0) TYPE_EMPTY else TYPE_ITEM
        }

        /**
         * Runs after the property initializers, so the constructor's list replaces the default
         * empty one.
         */
        init {
            this.mContext = mContext
            this.mDataset = mDataset
        }

        class SimpleViewHolder(itemView: View) : ViewHolder(itemView) {
            internal var tvNum: TextView = itemView.findViewById(R.id.tv_num)
            internal var tvName: TextView = itemView.findViewById(R.id.tv_goods_name)
            internal var tvPrice: TextView = itemView.findViewById(R.id.tv_price)
            internal var ivGoodsPic: SimpleDraweeView = itemView.findViewById(R.id.iv_goods_pic)
            internal var ivRadio: ImageView = itemView.findViewById(R.id.iv_radio)
        }

        class EmptyViewHolder(itemView: View) : ViewHolder(itemView) {
            internal var tvTxt: TextView = itemView.findViewById(R.id.tv_empty_txt)
        }

        /**
         * Each goods is cloned so the rows do not share objects with the view model's list.
         * Appending applies only on load-more past page 1, e.g. 20 rows shown and 20 new ones
         * gives an inserted range from 20 to 39; otherwise all rows are replaced.
         */
        fun setData(newData : ArrayList<Goods>, add : Boolean) {
            Logu.d(newData.size.toString() + "")
            var tmp = ArrayList<Goods>(newData.size)
            for (i : Goods in newData) {
                tmp.add(i.clone())
            }
            if (add && mContext.pageIndex != 1) {
                val size = mDataset.size
                mDataset.addAll(tmp)
                notifyItemRangeInserted(size, tmp.size)
            } else {
                mDataset.clear()
                mDataset.addAll(tmp)
                notifyDataSetChanged()
            }
        }
    }
}
