/*
 * Room entity for a saved query; Room assigns id on insert when it is 0.
 */
package com.briteria.shop.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
data class HistoryQuery(
       @PrimaryKey(autoGenerate = true)
       var id:Int,
       var name:String,
	var type:Int,
	var time:Long
)
