/*
 * Wraps a list of Shop values. Equality and hash follow the list, so order counts, and toString
 * concatenates each shop's labelled text back to back.
 */
package com.briteria.shop.bean

data class Shops(var list:ArrayList<Shop>) {
    override fun toString(): String {
        val sb:StringBuffer = StringBuffer()
        for (l in list) {
            sb.append(l)
        }
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Shops) return false

        if (list != other.list) return false

        return true
    }

    override fun hashCode(): Int {
        return list.hashCode()
    }


}
