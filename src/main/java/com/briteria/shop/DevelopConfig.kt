/*
 * Development hooks that do nothing here: Stetho setup is empty, and no extra interceptors are
 * returned.
 */
package com.briteria.shop

import android.content.Context
import okhttp3.Interceptor

class DevelopConfig {

    companion object {
        fun initStetho(context: Context) {
        }

        fun getIntercepters(): Array<Interceptor>? {
            return null
        }
    }

}
