/*
 * Wraps a list of strings held in url, with list-based equality and hash. toString joins the
 * strings without separators, so ["a", "b"] prints as "ab".
 */
package com.briteria.shop.bean

data class Uris(var url: ArrayList<String>) {
    override fun toString(): String {
        val sb: StringBuffer = StringBuffer()
        for (u in url) {
            sb.append(u)
        }
        return sb.toString()

    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Uris) return false

        if (url != other.url) return false

        return true
    }

    override fun hashCode(): Int {
        return url.hashCode()
    }


}
