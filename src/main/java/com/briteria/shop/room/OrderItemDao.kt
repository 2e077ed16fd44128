/*
 * Room DAO for order line items, which are linked to their order through the orderid column.
 */
package com.briteria.shop.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.briteria.shop.bean.OrderItem

@Dao
interface OrderItemDao {
    /**
     * Returns an empty list, not null, when an order has no items.
     */
    @Query("SELECT * FROM OrderItem WHERE orderid = :orderid")
    fun getOrderItems(orderid: String) : List<OrderItem>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(orderItem: OrderItem)

    @Delete
    fun remove(orderItem: OrderItem)
}
