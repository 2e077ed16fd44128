/*
 * Caches the logged-in user, their shop and one barcode in memory, backed by the private "User"
 * SharedPreferences file. Each save writes JSON, or the raw barcode, to preferences with apply()
 * and sets the in-memory field. Each getter returns the in-memory value, and reloads it from
 * preferences first only when that value is null or empty. Field accessors such as getToken or
 * getShopName go through these loaders and return "" instead of null. cleanAll wipes both layers,
 * and callers share one instance through getInstance.
 */
package com.briteria.shop.manager

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.briteria.shop.App
import com.briteria.shop.bean.Shop
import com.briteria.shop.bean.UserInfo
import com.evleren.common.log.Logu
import com.evleren.common.utils.JsonUtils

/**数据缓存
 */
class UserManager {
    /**
     * Preference keys, one per stored entry.
     */
    private val KEY_TOKEN = "KEY_TOKEN"
    private val KEY_UID = "KEY_UID"
    private val KEY_USER = "KEY_USER"
    private val KEY_SHOP = "KEY_SHOP"
    private val KEY_BARCODE = "KEY_BARCODE"
    /**
     * Opened on first use; App.app must already be non-null, otherwise this throws.
     */
    private val sp: SharedPreferences by lazy {
        App.app!!.getSharedPreferences("User", Context.MODE_PRIVATE)
    }
    /**
     * Location fields are held only in memory: nothing here writes them to preferences, and
     * cleanAll leaves them unchanged.
     */
    var address: String? = null
    var latitude: Double = 0.0
    var longitude: Double = 0.0

    /**
     * Null here means not loaded yet, so the getters fall back to reading preferences.
     */
    private var userInfo: UserInfo? = null
    private var shop: Shop? = null
    private var nBarcode: String? = null
    companion object {
        @Volatile
        private var INSTANCE: UserManager? = null

        fun getInstance(): UserManager {
            // Returns the existing instance, or creates one and stores it in INSTANCE on the first
            // call.
            return INSTANCE ?: UserManager().also { INSTANCE = it }
        }
    }


    fun saveUser(_userInfo: UserInfo) {
        val json = JsonUtils.toJson(_userInfo)
        Logu.i("json:${json?.length}")
        // apply() writes in the background, so the field is set right away and later getters see
        // the new user without reading the file.
        sp.edit().putString(KEY_USER, json).apply()
        this.userInfo = _userInfo
    }

    /**
     * 保存条码
     */
    fun saveBarcode(barcode: String?) {
        // Null or empty barcodes are ignored, so a stored barcode is never overwritten by an empty
        // one.
        if (barcode.isNullOrEmpty()) return
        sp.edit().putString(KEY_BARCODE, barcode).apply()
        this.nBarcode = barcode
        Logu.i("nBarcode=${this.nBarcode}")
    }

    /**
     * 删除与当前一致的条码
     */
    fun deleteBarcode(barcode: String?) {
        // Loads the stored barcode first, so one kept from an earlier run is matched too.
        getBarcode()
        // Removes the barcode only when the stored one equals the given one: with "A1" stored,
        // deleteBarcode("A2") logs both values and keeps "A1", and deleteBarcode(null) keeps it
        // too.
        if (this.nBarcode.isNullOrEmpty() || !this.nBarcode.equals(barcode)) {
            Logu.i("nBarcode=${this.nBarcode},barcode=$barcode")
            return
        }
        this.nBarcode = null
        sp.edit().remove(KEY_BARCODE).apply()
    }

    fun getBarcode(): String? {
        // An empty stored value, which is the "" default, leaves nBarcode unchanged, so the result
        // stays null when nothing was saved.
        if (this.nBarcode.isNullOrEmpty()) {
            val json = sp.getString(KEY_BARCODE, "")
            if (!json.isNullOrEmpty()) {
                this.nBarcode = json
            }
        }
        return this.nBarcode
    }

    fun cleanAll() {
        this.userInfo = null
        this.shop = null;
        this.nBarcode = null
        // clear() removes every key in the "User" file, not only the keys declared above.
        sp.edit().clear().apply()
    }


    fun getUserInfo(): UserInfo? {
        if (this.userInfo == null) {
            val json = sp.getString(KEY_USER, "")
            Logu.i("json:${json?.length}")
            if (!json.isNullOrEmpty()) {
                // Once a non-null object is parsed it is cached, so later calls skip the file read
                // until saveUser or cleanAll replaces it.
                this.userInfo = JsonUtils.fromJson(json, UserInfo::class.java)
            }
        }
        return this.userInfo
    }

    fun isLogin(): Boolean {
        getUserInfo()
        // A saved user whose token is empty counts as logged out.
        return if (this.userInfo != null && !this.userInfo?.token.isNullOrEmpty()) {
            true
        } else {
            false
        }
    }

    fun getToken(): String? {
        getUserInfo()
        // This never returns null: the result is either a non-empty token or "".
        return if (this.userInfo != null && !this.userInfo?.token.isNullOrEmpty()) {
            this.userInfo?.token
        } else {
            ""
        }
    }

    fun getUserId(): String? {
        getUserInfo()
        // Follows the same pattern as getToken, giving the userid or "".
        return if (this.userInfo != null && !this.userInfo?.userid.isNullOrEmpty()) {
            this.userInfo?.userid
        } else {
            ""
        }
    }

    fun getUseName(): String? {
        getUserInfo()
        return if (this.userInfo != null && !this.userInfo?.name.isNullOrEmpty()) {
            this.userInfo?.name
        } else {
            ""
        }
    }


    fun saveShop(_shop: Shop) {
        val json = JsonUtils.toJson(_shop)
        Logu.i("json:$json")
        sp.edit().putString(KEY_SHOP, json).apply()
        this.shop = _shop
    }

    fun getShopInfo(): Shop? {
        if (this.shop == null) {
            val json = sp.getString(KEY_SHOP, "")
            Logu.i("json:$json")
            if (!json.isNullOrEmpty()) {
                this.shop = JsonUtils.fromJson(json, Shop::class.java)
            }
        }
        return this.shop
    }

    fun getShopId(): String? {
        getShopInfo()
        // Each shop getter loads the cached shop, then returns the field if it is non-empty and ""
        // otherwise.
        return if (this.shop != null && !this.shop?.id.isNullOrEmpty()) {
            this.shop?.id
        } else {
            ""
        }
    }

    fun getShopName(): String? {
        getShopInfo()
        return if (this.shop != null && !this.shop?.name.isNullOrEmpty()) {
            this.shop?.name
        } else {
            ""
        }
    }

    fun getShopPhone(): String? {
        getShopInfo()
        return if (this.shop != null && !this.shop?.phone.isNullOrEmpty()) {
            this.shop?.phone
        } else {
            ""
        }
    }

    fun getShopAddress(): String? {
        getShopInfo()
        return if (this.shop != null && !this.shop?.addr.isNullOrEmpty()) {
            this.shop?.addr
        } else {
            ""
        }
    }


}
