/*
 * Room DAO for search history, in which rows are grouped by an integer type and matched by name.
 */
package com.briteria.shop.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import com.briteria.shop.bean.HistoryQuery

@Dao
interface HistoryQueryDao {
    companion object{
        /**
         * Type code for goods searches; it is passed as the type argument of the queries below.
         */
        public val HISTORY_QUERY_GOODS = 1
    }

    /**
     * Returns at most the ten newest entries of one type.
     */
    @Query("SELECT * FROM HistoryQuery where type = :type order by time DESC limit 10")
    fun getHistoryQueryLists(type: Int) : List<HistoryQuery>

    @Query("SELECT * FROM HistoryQuery where name = :name")
    fun getHistoryQuery(name: String) : HistoryQuery?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun save(shopHistory: HistoryQuery)

    @Update
    fun update(shopHistory: HistoryQuery)

    @Query("DELETE FROM HistoryQuery")
    fun removeAll()

    /**
     * Deletes only the rows of one type, unlike the overload above, which clears every type.
     */
    @Query("DELETE FROM HistoryQuery where type = :type")
    fun removeAll(type: Int)
}
