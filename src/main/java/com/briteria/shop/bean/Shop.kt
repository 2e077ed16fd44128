/*
 * Holds name, phone, id and address, with id and address defaulting to empty. Data-class equality
 * covers all four fields, and toString labels id as sid.
 */
package com.briteria.shop.bean

data class Shop(var name: String,
                var phone: String,
                var id: String = "",
                var addr: String = ""
) {
    override fun toString(): String {
        val sb: StringBuffer = StringBuffer()
        sb.append(" sid:").append(id);
        sb.append(" name:").append(name)
        sb.append(" phone:").append(phone)
        sb.append(" addr:").append(addr)
        return sb.toString()
    }

}
