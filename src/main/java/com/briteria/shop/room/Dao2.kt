/*
 * Provides helper operations for orders, goods and search history on top of the Room DAOs from
 * MyDataBase. Order methods each start a new non-daemon thread and hand their result to the end
 * callback on that background thread. Goods and history methods run on the caller's thread. An
 * order is stored as one OrderInfo row plus OrderItem rows linked by order id, and reads reattach
 * the items to their order. getWhereTime turns a QUERY_ code into the epoch-millisecond lower
 * bound that getOrderList passes as the createtime filter.
 */
package com.briteria.shop.room

import android.text.TextUtils
import com.briteria.shop.App
import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.GoodsList
import com.briteria.shop.bean.HistoryQuery
import com.briteria.shop.bean.OrderInfo
import com.evleren.common.log.Logu
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import kotlin.concurrent.thread
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType

class Dao2 {
    companion object {
        @Volatile
        private var INSTANCE: Dao2? = null
        /**
         * Type codes for getWhereTime. Any other value leaves the bound at the current time, so
         * only orders created from that moment on match.
         */
        val QUERY_ALL = 0
        val QUERY_TODAY = 1
        val QUERY_WEEK = 2
        val QUERY_MONTH = 3
        val QUERY_YEAR = 4

        /**
         * Returns the cached instance, creating and storing one on the first call.
         */
        fun getInstance(): Dao2 {
            var mDao2 = INSTANCE
            if (mDao2 == null) {
                mDao2 = Dao2()
                INSTANCE = mDao2
            }
            return mDao2
        }
    }

    /**
     * Saves the order row first and then each item. end(true) runs only after every save; if a
     * save throws, the thread ends and end is never called.
     */
    fun addOrderInfo(orderInfo: OrderInfo, end: (Boolean) -> Unit) {
        thread(isDaemon = false) {
            if (orderInfo == null) {
                end(false)
            }
            orderInfo?.let {
                // The order id is the current time in milliseconds, so two orders saved in the
                // same millisecond get the same id. createtime holds the same epoch milliseconds,
                // the unit getOrderList compares it with.
                it.orderid = (System.currentTimeMillis()).toString()
                it.createtime = it.orderid
                MyDataBase.getInstance(App.app!!).orderInfoDao().save(it)
                it.items.forEach {
                    // Tags each item with the new order id so that getOrderItems can find it
                    // again.
                    it.orderId = orderInfo.orderid
                    MyDataBase.getInstance(App.app!!).orderItemDao().save(it)
                }
                end(true)
            }
        }
    }

    /**
     * Loads the order and its items with two separate queries. If no order has this id, end
     * receives null and the items are discarded.
     */
    fun getOrder(orderId: String, end: (OrderInfo?) -> Unit) {
        thread(isDaemon = false) {
            val orderInfo = MyDataBase.getInstance(App.app!!).orderInfoDao().getOrder(orderId)
            val items = MyDataBase.getInstance(App.app!!).orderItemDao().getOrderItems(orderId)
            orderInfo?.let {
                it.items = ArrayList(items)
            }
            end(orderInfo)
        }
    }

    /**
     * Returns the earliest createtime to include. QUERY_ALL gives 0, which matches every
     * non-negative time.
     */
    fun getWhereTime(type: Int): Long {
        var where = System.currentTimeMillis()
        if (type == QUERY_ALL) {
            where = 0
        } else if (type == QUERY_TODAY) {
            // Formatting today as yyyy-MM-dd and parsing it back drops the time of day, which
            // gives local midnight.
            val f = SimpleDateFormat("yyyy-MM-dd")
            val date = f.format(Date())
            val d = f.parse(date)
            where = d.time
        } else if (type == QUERY_WEEK) {
            val f = SimpleDateFormat("yyyy-MM-dd")
            val date = f.format(Date())
            val d = f.parse(date)
            where = d.time
            // 7 days is 604,800,000 ms, which fits in an Int, so the bound is midnight today minus
            // 604,800,000.
            val oneWeek = 1000 * 60 * 60 * 24 * 7
            where -= oneWeek
        } else if (type == QUERY_MONTH) {
            // The month and year bounds keep the current time of day instead of snapping to
            // midnight, unlike today and week.
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.MONTH, -1)
            where = calendar.time.time
        } else if (type == QUERY_YEAR) {
            val calendar = Calendar.getInstance()
            calendar.time = Date()
            calendar.add(Calendar.YEAR, -1)
            where = calendar.time.time
        }
        Logu.i("time=" + where)
        return where
    }

    /**
     * Pages are 1-based with three orders per page, newest first. For example, page 3 gives offset
     * 6, which returns the 7th to 9th newest matching orders. Each order costs one extra query for
     * its items.
     */
    fun getOrderList(type: Int, page: Int, end: (ArrayList<OrderInfo>) -> Unit) {
        thread(isDaemon = false) {
            // A page of 0 or below is treated as page 1, so the offset is never negative.
            val page = if (page <= 0) 1 else page
            val row = 3
            val offset = (page - 1) * row
            var where = getWhereTime(type)
            val listOrderInfo =
                MyDataBase.getInstance(App.app!!).orderInfoDao().getOrderList(where, row, offset)
            listOrderInfo.forEach {
                val items =
                    MyDataBase.getInstance(App.app!!).orderItemDao().getOrderItems(it.orderid)
                it?.let {
                    it.items = ArrayList(items)
                }
            }
            end(ArrayList(listOrderInfo))
        }
    }

    fun getNewGoods(end: (Goods?) -> Unit) {
        thread(isDaemon = false) {
            val goods = MyDataBase.getInstance(App.app!!).goodsDao().getNewGoods()
            end(goods)
        }
    }

    /**
     * Runs on the caller's thread. Because the database is built without main-thread queries
     * allowed, Room throws if this is called on the main thread. The same holds for the history
     * and delete methods below.
     */
    fun addGoods(goodsList: GoodsList) {
        //拼音
        //第一步，设置拼音的输出格式
        val pyFormat = HanyuPinyinOutputFormat()
        pyFormat.caseType = HanyuPinyinCaseType.UPPERCASE //设置字母大小写
        pyFormat.toneType = HanyuPinyinToneType.WITHOUT_TONE //设置有无音标
        pyFormat.vCharType = HanyuPinyinVCharType.WITH_V //设置v显示
        goodsList.list.forEach {
            val pyname = StringBuffer()
            val pyfirsts = StringBuffer()
            for (c in it.name) {
                if (c > '\u0080') {
                    //第二步：将中文字符转化成拼音
                    val py = PinyinHelper.toHanyuPinyinStringArray(c, pyFormat)
                    if (py != null && py.size > 0) {
                        pyname.append(py[0]) //获取第一个字符的拼音全拼
                        pyfirsts.append(py[0].toCharArray()[0]) //获取第一个拼音的首字母作为第一个拼音的紧凑型展现
                    }
                } else {
                    pyname.append(Character.toUpperCase(c))
                    pyfirsts.append(Character.toUpperCase(c))
                }
            }
            it.pyname = pyname.toString()
            it.pyfirsts = pyfirsts.toString()
        }
        // Pinyin is computed for every entry, but only goods with a non-empty gid are stored;
        // entries whose gid is null or empty are skipped.
        goodsList.list.forEach {
            if (!TextUtils.isEmpty(it.gid)) {
                MyDataBase.getInstance(App.app!!).goodsDao().save(it)
            }
        }
    }

    fun deleteHistory(type: Int) {
        MyDataBase.getInstance(App.app!!).historyQueryDao().removeAll(type)
    }

    fun deleteAllGoods() {
        MyDataBase.getInstance(App.app!!).goodsDao().removeAll()
    }

    /**
     * Acts as an upsert keyed by name, and the lookup ignores type. Copying the existing row's id
     * makes update overwrite that row instead of adding a duplicate.
     */
    fun saveHistory(history: HistoryQuery) {
        val temp = MyDataBase.getInstance(App.app!!).historyQueryDao().getHistoryQuery(history.name)
        if (temp == null) {
            MyDataBase.getInstance(App.app!!).historyQueryDao().save(history)
        } else {
            history.id = temp.id
            MyDataBase.getInstance(App.app!!).historyQueryDao().update(history)
        }
    }
}
