/*
 * Holds the goods search data for the shop screen in three LiveData fields. getGoods fetches a
 * page of goods from the server and posts it to goodsList. initDataSource loads the local goods
 * dictionary and the goods search history from the Room database on a background thread. Observers
 * receive each result through postValue.
 */
package com.briteria.shop.business.main

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.briteria.shop.App
import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.GoodsList
import com.briteria.shop.bean.HistoryQuery
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.room.HistoryQueryDao
import com.briteria.shop.room.MyDataBase
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu
import kotlin.concurrent.thread

/**
 * 商品的ViewModel，负责对商品的查询处理、
 */
class ShopViewModel(appliccation: Application) : AndroidViewModel(appliccation) {

    /**
     * Holds the whole server reply object for the latest successful page, replacing any earlier
     * page.
     */
    var goodsList: MutableLiveData<GoodsList> = MutableLiveData()

    /**
     * The local goods dictionary, which is replaced each time initDataSource runs.
     */
    var queryDicList: MutableLiveData<ArrayList<Goods>> = MutableLiveData()
    var historyQueryList: MutableLiveData<ArrayList<HistoryQuery>> = MutableLiveData()

    /**
     * 查询商品列表
     */
    fun getGoods(page: Int, key: String?) {
        Logu.d("page:" + page + ",key:" + key)
        // Only the non-zero code case shows a toast. No onError handling is defined for this
        // request.
        HttpPresenter.getInstance().getGoodsList(page.toString(), key,
            object : SubscriberListener<HttpData<GoodsList>>() {
                override fun onNext(t: HttpData<GoodsList>) {
                    super.onNext(t)
                    if (t.code == 0) {
                        goodsList.postValue(t.data)
                    } else {
                        ToastUtils.showShort(getApplication(), t.message)
                    }
                }
            })
    }

    /**
     * 初始化数据源，查询字典 和 查询历史
     */
    fun initDataSource() {
        // Each call starts a new thread, keeping the database queries off the main thread. Results
        // are delivered with postValue from there.
        thread {
            var goodsList = MyDataBase.getInstance(App.app!!).goodsDao().getGoodsLists()
            var historyList = MyDataBase.getInstance(App.app!!).historyQueryDao()
                .getHistoryQueryLists(HistoryQueryDao.HISTORY_QUERY_GOODS)
            // The query results are copied into new ArrayLists to match the LiveData element
            // types.
            queryDicList.postValue(ArrayList(goodsList))
            historyQueryList.postValue(ArrayList(historyList))
        }
    }
}
