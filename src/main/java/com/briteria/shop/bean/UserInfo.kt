/*
 * Holds name and pwd, plus userid and token, which both default to empty. equals and hashCode
 * cover all four fields, pwd included, while toString leaves pwd out.
 */
package com.briteria.shop.bean

data class UserInfo(var name: String,
                    var pwd: String,
                    var userid: String = "",
                    var token: String = "") {

    override fun toString(): String {
        val sb: StringBuffer = StringBuffer()
        sb.append(" name:").append(name)
        sb.append(" userid:").append(userid)
        sb.append(" token:").append(token)
        return sb.toString()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is UserInfo) return false

        if (name != other.name) return false
        if (pwd != other.pwd) return false
        if (userid != other.userid) return false
        if (token != other.token) return false

        return true
    }

    override fun hashCode(): Int {
        // The hash folds fields in declaration order, each step taking 31 times the running value
        // plus the next field's hash, so swapping two field values changes the result.
        var result = name.hashCode()
        result = 31 * result + pwd.hashCode()
        result = 31 * result + userid.hashCode()
        result = 31 * result + token.hashCode()
        return result
    }


}
