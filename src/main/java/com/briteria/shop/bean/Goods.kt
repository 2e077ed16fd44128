/*
 * Room entity for one product keyed by gid, with optional stock, prices, picture and comment, plus
 * a one-line text dump.
 */
package com.briteria.shop.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

import java.io.Serializable

@Entity
data class Goods(
       var sid:String?,
       @PrimaryKey
       var gid:String,
       var name:String="",
       var num:Int?,
       var inprice:Float?,
       var outprice:Float?,
       var pic:String?="",
       var comment:String?): Serializable {

       /**
        * Declared outside the constructor, so equals, hashCode and copy ignore these; each starts
        * as null.
        */
       var pyfirsts:String?=null
       var pyname:String?=null
       var time:String?=null

	/**
	 * Writes each field as " key:value", with null printing as "null"; pyfirsts and pyname are
	 * left out.
	 */
	override fun toString(): String {
		var sb = StringBuffer();
		sb.append(" sid:").append(sid)
		sb.append(" gid:").append(gid)
		sb.append(" name:").append(name);
		sb.append(" num:").append(num);
		sb.append(" inprice:").append(inprice)
		sb.append(" outprice:").append(outprice);
		sb.append(" pic:").append(pic);
		sb.append(" comment:").append(comment);
		sb.append(" time:").append(time);
		return sb.toString();
	}

}
