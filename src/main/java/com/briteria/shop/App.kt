/*
 * The application class connects this shop app to the shared framework base. It supplies the user
 * id, base URL and HTTP interceptors the base asks for, and sends each analytics dot event to the
 * server as its own report request. On create it publishes itself in a static field and runs
 * one-time setup of analytics and the file downloader. Separate methods copy the server's goods
 * list into the local database or clear that database on background threads.
 */
package com.briteria.shop

import android.content.Context
import android.content.pm.PackageManager
import android.support.multidex.MultiDex
import cn.dreamtobe.filedownloader.OkHttp3Connection
import com.liulishuo.filedownloader.FileDownloader
import com.umeng.analytics.MobclickAgent
import com.briteria.shop.bean.GoodsList
import com.briteria.shop.dot.DotBean
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.manager.UserManager
import com.briteria.shop.room.Dao2
import com.briteria.shop.utils.ToastUtils
import com.briteria.shop.utils.UMengUtils
import com.evleren.common.app.TmActApplication
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu
import com.evleren.common.utils.Config
import kotlin.concurrent.thread
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import java.util.concurrent.TimeUnit

class App: TmActApplication() {

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
        // Secondary dex files are installed here, before onCreate, so classes stored in them can
        // be loaded by any later startup code.
        MultiDex.install(base)
    }

    override fun getUserId_2(): String? {
        return UserManager.getInstance().getUserId()
    }

    /**
     * A null list sends nothing; each event is a separate request, and only completion is logged,
     * so a failed report is not retried here.
     */
    override fun dot(list: MutableList<DotBean>?) {
        if (list != null) {
            list.forEach {
                Logu.i("" + it.toString())
                HttpPresenter.getInstance().report(it, object : SubscriberListener<HttpData<Any>>() {
                    override fun onComplete() {
                        super.onComplete()
                        Logu.i("")
                    }
                })
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // The instance is published before initApp runs, so App.app is non-null from this point
        // on.
        INSTANCE = this
        initApp()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        Logu.flush()
    }

    override fun getBaseUrl() = Config.BASE_URL

    /**
     * The base class's interceptors come first, then DevelopConfig's; a null from either source is
     * skipped, so the result may be an empty list.
     */
    override fun getHttpInterceptors(): MutableList<Interceptor> {
        val lists = mutableListOf<Interceptor>()
        super.getHttpInterceptors()?.let {
            lists.addAll(it)
        }
        DevelopConfig.getIntercepters()?.let {
            lists.addAll(it)
        }
        return lists
    }

    fun initApp() {
        // Repeated calls do nothing once isInit is true; the flag is set only after every step has
        // finished, so an exception part-way leaves it false and a later call repeats the whole
        // setup.
        if(!isInit) {
            DevelopConfig.initStetho(this)
            UMengUtils.init(this)
            // The downloader uses these client settings: a 30-second connect and write timeout, a
            // 60-second read timeout, retry on connection failure, and at most 3 network threads.
            val builder = OkHttpClient.Builder()
            builder.connectTimeout(30, TimeUnit.SECONDS)
            builder.readTimeout(60, TimeUnit.SECONDS)
            builder.writeTimeout(30, TimeUnit.SECONDS)
            builder.retryOnConnectionFailure(true)
            FileDownloader
                    .setupOnApplicationOnCreate(this)
                    .maxNetworkThreadCount(3)
                    .connectionCreator(OkHttp3Connection.Creator(builder))
                    .commit()
            printMeta()
            isInit = true
        }
    }

    /**
     * Reads the UMENG_CHANNEL manifest meta-data entry and logs it; only a missing package is
     * caught.
     */
    fun printMeta() {
        try {
            val appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA)
            val UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL")
            Logu.d("UMENG_CHANNEL=" + UMENG_CHANNEL!!)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

    }



    fun initData() {
        // Looks up the newest locally stored goods and passes its time, or "0" when nothing is
        // stored, to the goods request. On code 0 the returned list is written to the database on
        // a new thread; any other code shows the server's message as a toast.
        Dao2.getInstance().getNewGoods {
            val time = it?.time ?: "0"
            HttpPresenter.getInstance().getGoodsCacheList(time,object : SubscriberListener<HttpData<GoodsList>>() {
                override fun onNext(t: HttpData<GoodsList>) {
                    super.onNext(t)
                    if (t.code == 0) {
                        thread {
                            Dao2.getInstance().addGoods(t.data)
                        }
                    } else {
                        ToastUtils.showShort(this@App, t.message)
                    }
                }
            })
        }
    }

    fun deleteData() {
        // The delete runs on a new thread, so this method returns before the goods are removed.
        thread {
            Dao2.getInstance().deleteAllGoods()
        }
    }

    private fun initLogFile() {
        Logu.initFile()
    }

    override fun onExit() {
        super.onExit()
        MobclickAgent.onKillProcess(this)
    }

    companion object {

        /**
         * Volatile, so other threads see the instance that onCreate writes.
         */
        @Volatile
        private var INSTANCE: App? = null

        val app: App?
            get() = INSTANCE
    }

    private var isInit: Boolean = false
}
