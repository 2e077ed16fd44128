/*
 * Room DAO for DownlaodTask rows, which supports lookup by version, insert-or-replace and delete.
 */
package com.briteria.shop.room

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.OnConflictStrategy
import android.arch.persistence.room.Query
import com.briteria.shop.bean.DownlaodTask

@Dao
interface DownlaodTaskDao {
    /**
     * Returns null when no row has this version.
     */
    @Query("SELECT * FROM DownlaodTask WHERE version = :version")
    fun getDownloadTaskByVersion(version: String) : DownlaodTask?

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun saveDownLoad(downlaodTask: DownlaodTask)

    @Delete
    fun remove(downlaodTask: DownlaodTask)
}
