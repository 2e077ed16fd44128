package com.briteria.shop.bean

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

/**
 * With autoGenerate on a Long key, inserting with id 0 lets Room assign the key. A row read back
 * after insert then no longer equals an object built with id 0.
 */
@Entity
data class OrderItem(@PrimaryKey(autoGenerate = true)
                     var id: Long,
                     var orderId: String,
                     var sid: String?,
                     var gid: String,
                     var name: String,
                     var num: Int?,
                     var inprice: Float?,
                     var outprice: Float?,
                     var pic: String?,
                     var comment: String?
                     ) {
    override fun toString(): String {
        val sb: StringBuffer = StringBuffer()
        sb.append(" id:").append(id)
        sb.append(" orderid:").append(orderId)
        sb.append(" sid:").append(sid)
        sb.append(" gid:").append(gid)
        sb.append(" name:").append(name)
        // Null fields such as num print as the text null.
        sb.append(" num:").append(num)
        sb.append(" inprice:").append(inprice)
        sb.append(" outprice:").append(outprice)
        sb.append(" pic:").append(pic)
        sb.append(" comment:").append(comment)
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is OrderItem) return false

        if (id != other.id) return false
        if (orderId != other.orderId) return false
        if (sid != other.sid) return false
        if (gid != other.gid) return false
        if (name != other.name) return false
        if (num != other.num) return false
        if (inprice != other.inprice) return false
        if (outprice != other.outprice) return false
        if (pic != other.pic) return false
        if (comment != other.comment) return false

        return true
    }

    override fun hashCode(): Int {
        // Each field is folded in as 31 times the running result plus that field's hash, and null
        // fields add 0. An id of 0 hashes to 0, so the chain then starts from orderId's hash.
        var result = id.hashCode()
        result = 31 * result + orderId.hashCode()
        result = 31 * result + (sid?.hashCode() ?: 0)
        result = 31 * result + gid.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + (num?.hashCode() ?: 0)
        result = 31 * result + (inprice?.hashCode() ?: 0)
        result = 31 * result + (outprice?.hashCode() ?: 0)
        result = 31 * result + (pic?.hashCode() ?: 0)
        result = 31 * result + (comment?.hashCode() ?: 0)
        return result
    }
}
