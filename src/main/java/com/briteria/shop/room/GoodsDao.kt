/*
 * Room DAO for the Goods table, which supports listing, fetching the newest entry,
 * insert-or-replace and clearing.
 */
package com.briteria.shop.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.briteria.shop.bean.Goods

@Dao
interface GoodsDao {
    @Query("SELECT * FROM Goods")
    fun getGoodsLists() : List<Goods>

    /**
     * Because the method returns a single object, Room yields only the first row, which is the
     * goods with the latest time, or null if the table is empty.
     */
    @Query("SELECT * FROM Goods order by time DESC")
    fun getNewGoods() : Goods?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(goods: Goods)

    @Query("DELETE FROM Goods")
    fun removeAll()
}
