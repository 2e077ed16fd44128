/*
 * Wraps a Goods list; toString joins each item's text with no separator.
 */
package com.briteria.shop.bean

data class GoodsList(var list: ArrayList<Goods>) {

	override fun toString(): String {
		var sb = StringBuffer();
		if(list != null) {
			for (item in list) {
				sb.append(item);
			}
		}
		return sb.toString();
	}

}
