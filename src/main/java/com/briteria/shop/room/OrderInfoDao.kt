/*
 * Room DAO for order headers. Its list query keeps orders whose createtime is at or after the
 * given bound, sorts them newest first and pages them with limit and offset, which getOrderList
 * supplies.
 */
package com.briteria.shop.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.briteria.shop.bean.OrderInfo

@Dao
interface OrderInfoDao {
    @Query("SELECT * FROM OrderInfo WHERE orderid = :orderid")
    fun getOrder(orderid: String) : OrderInfo?

    @Query("SELECT * FROM OrderInfo  where createtime >= :time order by createtime DESC limit :row offset :offset")
    fun getOrderList(time: Long, row: Int, offset: Int) : List<OrderInfo>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(orderInfo: OrderInfo)

    @Delete
    fun remove(orderInfo: OrderInfo)
}
