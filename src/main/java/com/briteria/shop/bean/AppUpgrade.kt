/*
 * A serializable upgrade notice made of five string fields. toString, equals and hashCode are
 * written by hand over all five fields, so two notices are equal only when every field matches,
 * and equal notices give equal hashes.
 */
package com.briteria.shop.bean

import java.io.Serializable

data class AppUpgrade(
    var update: String,
    var force: String,
    var version: String,
    var url: String,
    var desc: String
) : Serializable {
    override fun toString(): String {
        val sb = StringBuffer()
        // The output lists url before version, which differs from the constructor order.
        sb.append(" update:").append(update)
        sb.append(" force:").append(force)
        sb.append(" url:").append(url)
        sb.append(" version:").append(version)
        sb.append(" desc:").append(desc)
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        return if (other is AppUpgrade) {
            update == other.update &&
                    force == other.force &&
                    version == other.version &&
                    url == other.url &&
                    desc == other.desc
        } else false
    }

    override fun hashCode(): Int {
        // Fields are combined in constructor order with the multiplier 31, the same fields that
        // equals compares.
        var result = update.hashCode()
        result = 31 * result + force.hashCode()
        result = 31 * result + version.hashCode()
        result = 31 * result + url.hashCode()
        result = 31 * result + desc.hashCode()
        return result
    }
}
