/*
 * A serializable holder for one barcode string: toString puts a label in front of it, and equality
 * and hash depend only on that string.
 */
package com.briteria.shop.bean

import java.io.Serializable

data class BarCode(
    var barcode: String
) : Serializable {
    override fun toString(): String {
        val sb = StringBuffer()
        sb.append(" barcode:").append(barcode)
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other is BarCode) {
            barcode == other.barcode
        } else false
    }

    override fun hashCode(): Int {
        return barcode.hashCode()
    }
}
