/*
 * Declares the Room database over the five entity tables and hands out one lazily built,
 * process-wide instance, through which every DAO in this package is reached.
 */
package com.briteria.shop.room

import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.content.Context
import com.briteria.shop.bean.DownlaodTask
import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.HistoryQuery
import com.briteria.shop.bean.OrderInfo
import com.briteria.shop.bean.OrderItem

/**
 * Any change to these entities needs a higher version number, and the builder registers no
 * migrations.
 */
@Database(entities = arrayOf(DownlaodTask::class, OrderInfo::class, OrderItem::class, Goods::class, HistoryQuery::class), version = 4, exportSchema = false)
abstract class MyDataBase: RoomDatabase() {

    abstract fun downlaodTaskDao(): DownlaodTaskDao

    abstract fun orderInfoDao(): OrderInfoDao

    abstract fun orderItemDao(): OrderItemDao

    abstract fun goodsDao(): GoodsDao

    abstract fun historyQueryDao(): HistoryQueryDao

    companion object {

        @Volatile
        private var INSTANCE: MyDataBase? = null

        /**
         * Double-checked locking: the volatile read skips the lock once the database exists, and
         * the second check inside the lock stops two threads from both building it.
         */
        fun getInstance(context: Context): MyDataBase {
            if (INSTANCE == null) {
                synchronized(this) {
                    if (INSTANCE == null) {
                        INSTANCE = buildDatabase(context)
                    }
                }
            }
            return INSTANCE!!
        }

        private fun buildDatabase(context: Context): MyDataBase {
            // Uses the application context, so the database holds no Activity. Queries are not
            // allowed on the main thread.
            return Room.databaseBuilder(context.applicationContext,
                    MyDataBase::class.java, "database.db")
                    .build()
        }
    }
}
