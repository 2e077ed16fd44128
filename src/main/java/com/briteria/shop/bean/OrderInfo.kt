/*
 * Room entity for one order keyed by orderid. Gson reads its items from a JSON "list" field, but
 * Room does not store them.
 */
package com.briteria.shop.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.Ignore
import android.arch.persistence.room.PrimaryKey

import com.google.gson.annotations.SerializedName

@Entity
data class OrderInfo(
        @PrimaryKey
       var orderid:String,
	   var num:Int,
	   var total:Float,
	   var createtime:String) {

	/**
	 * Declared outside the constructor, so equals, hashCode and copy ignore state and sid.
	 */
	var state:Int=0
	var sid:String="0"

	@SerializedName("list")
	@Ignore
	var items: ArrayList<OrderItem> = arrayListOf()

	/**
	 * Adds one " item:" entry per OrderItem after the order fields.
	 */
	override fun toString(): String {
		var sb = StringBuffer()
		sb.append(" orderid:").append(orderid);
		sb.append(" num:").append(num);
		sb.append(" total:").append(total);
		sb.append(" state:").append(state);
		sb.append(" sid:").append(sid);
		sb.append(" createtime:").append(createtime);
		if(items != null) {
			for (item in items) {
				sb.append(" item:").append(item);
			}
		}
		return sb.toString();
	}

	fun getCreateTimeStr():String {
		return createtime
	}
}
