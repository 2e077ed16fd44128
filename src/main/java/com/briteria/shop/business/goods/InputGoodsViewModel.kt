/*
 * Backs a goods entry screen: it fetches a product from the server, uploads a new product picture,
 * checks the typed fields and then adds or updates the product. Results reach the UI through two
 * LiveData fields, goodsUI and loadingUI, and through Kotlin callbacks. goodsHttpPic is shared
 * state: getGoodsInfo and uploadGoodsPic both set it, and it is reused when the picture has not
 * changed. A typical save runs uploadGoodsPic first, then passes the returned URL into
 * putGoodsInfo. After a successful save, the product is also written to a local database on a
 * background thread.
 */
package com.briteria.shop.business.goods

import android.app.Activity
import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.graphics.Bitmap
import android.text.TextUtils
import com.briteria.shop.R
import com.briteria.shop.bean.Goods
import com.briteria.shop.bean.GoodsList
import com.briteria.shop.bean.Uris
import com.briteria.shop.bean.isExist
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.manager.UserManager
import com.briteria.shop.room.Dao2
import com.briteria.shop.utils.PhotoUtils
import com.briteria.shop.utils.ToastUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu
import java.io.File
import kotlin.concurrent.thread
import org.greenrobot.eventbus.EventBus

class InputGoodsViewModel(appliccation: Application) :
        AndroidViewModel(appliccation) {
    /**
     * Remote URL of the current picture. It stays null until a fetch returns an existing product
     * or an upload returns a URL.
     */
    var goodsHttpPic: String? = null
    var goodsUI: MutableLiveData<Goods> = MutableLiveData()
    /**
     * Both LiveData fields use postValue, so the network callbacks can set them from any thread.
     */
    var loadingUI: MutableLiveData<Boolean> = MutableLiveData()
    /**
     * The path that PhotoUtils returns is dropped here. uploadGoodsPic saves again and keeps the
     * path.
     */
    fun saveBitmap(context: Context, bitmap: Bitmap) {
        PhotoUtils.saveBitmap(context, bitmap)
    }

    /**
     * goodsUI is posted only when the code is 0 and the returned Goods passes isExist. Otherwise
     * the observer receives nothing new.
     */
    fun getGoodsInfo(goods: Goods){
        loadingUI.postValue(true)
        HttpPresenter.getInstance().getGoods(goods, object : SubscriberListener<HttpData<Goods>>() {
            override fun onNext(t: HttpData<Goods>) {
                super.onNext(t)
                loadingUI.postValue(false)
                if (t.code == 0) {
                    t.let {
                        var data = it.data
                        if (data != null && data.isExist()) {
                            goodsUI.postValue(it.data)
                            goodsHttpPic = it.data.pic
                        }
                    }
                } else if (t.code != 201) {
                    ToastUtils.showShort(getApplication(), t.message)
                }
            }
            override fun onError(e: Throwable) {
                loadingUI.postValue(false);
                super.onError(e)
                Logu.i(e.message)
            }
        })
    }

    /**
     * The callback receives (success, url). When picChange is false, no request is made and the
     * cached goodsHttpPic is returned with true, even if it is still null.
     */
    fun uploadGoodsPic(context: Context, bitmap: Bitmap?, picChange: Boolean, end: (Boolean,String?) ->Unit){
        Logu.i("picChange:" + picChange)
        if (picChange) {
            var path = PhotoUtils.saveBitmap(context, bitmap)
            var mfiles = ArrayList<File>()
            mfiles.add(File(path))
            loadingUI.postValue(true)
            HttpPresenter.getInstance().uploadImg(mfiles, object : SubscriberListener<HttpData<Uris>>() {
                override fun onNext(t: HttpData<Uris>) {
                    super.onNext(t)
                    if (t.code == 0) {
                        t.let {
                            // Only the first returned URL is kept. An empty or missing list counts
                            // as a failure.
                            if (it.data != null && it.data.url != null && it.data.url.size > 0) {
                                goodsHttpPic = it.data.url[0]
                                end.invoke(true,goodsHttpPic)
                            } else {
                                loadingUI.postValue(false);
                                end.invoke(false,null)
                            }
                        }
                    } else {
                        loadingUI.postValue(false);
                        ToastUtils.showShort(getApplication(), t.message)
                        end.invoke(false,null)
                    }
                }

                override fun onError(e: Throwable) {
                    loadingUI.postValue(false);
                    super.onError(e)
                    Logu.i(e.message)
                    end.invoke(false,null)
                }
            })
        }else{
            end.invoke(true,goodsHttpPic)
        }
    }


    /**
     * An empty string gives 0. Any other text goes through toInt, which throws on input such as
     * "1.5" or "abc"; putGoodsInfo catches that throw.
     */
    fun StringToInt(str: String): Int {
        var value = 0
        if (TextUtils.isEmpty(str)) {
            value = 0
        } else {
            value = str.toInt()
        }
        return value
    }

    /**
     * Same rule as StringToInt: "" gives 0F and "2.50" gives 2.5F. Non-numeric text throws.
     */
    fun StringToFloat(str: String): Float {
        var value = 0F
        if (TextUtils.isEmpty(str)) {
            value = 0F
        } else {
            value = str.toFloat()
        }
        return value
    }


    /**
     * Every rejected field shows a toast and posts loadingUI false, and end is never called for
     * it. end(true, addGods) fires only after a server code of 0. Server errors and network errors
     * also skip end.
     */
    fun putGoodsInfo(context: Activity,sid: String, gid: String,name:String,num:String,inPrice:String,outPrice:String,pic: String,commment:String,addGods: Boolean,end: (Boolean,Boolean) ->Unit) {
        Logu.i("gid:" + gid + " name;" + name + ",num:" + num + " inPrice;" + inPrice + ",outPrice:" + outPrice+" pic;"+pic+" commment;"+commment+" addGods:"+addGods)
        if (TextUtils.isEmpty(gid)) {
            ToastUtils.showShort(getApplication(), "二维码不能为空")
            loadingUI.postValue(false)
        }else if (TextUtils.isEmpty(name)) {
            ToastUtils.showShort(getApplication(), "商品名称不能为空")
            loadingUI.postValue(false)
        }else{
            var numInt = 0
            var inPriceFloat = 0F
            var outPriceFloat = 0F
            // A value that fails to parse, such as "abc", is refused with its own message.
            try {
                numInt = StringToInt(num)
                inPriceFloat = StringToFloat(inPrice)
                outPriceFloat = StringToFloat(outPrice)
            } catch (e: Exception) {
                ToastUtils.showShort(getApplication(), "数量和价格须为数字")
                loadingUI.postValue(false)
                return
            }

            // Checks run in order and stop at the first failure. For example, num "3", inPrice "5"
            // and outPrice "4" pass the sign checks but fail at inPrice > outPrice. A quantity of
            // 0 and an in-price of 0 are accepted, but the out-price must be above 0.
            if (numInt < 0) {
                ToastUtils.showShort(getApplication(), "数量不能为负")
                loadingUI.postValue(false)
            } else if (inPriceFloat < 0) {
                ToastUtils.showShort(getApplication(), "进价不能为负")
                loadingUI.postValue(false)
            } else if (outPriceFloat <= 0) {
                ToastUtils.showShort(getApplication(), "售价不能为空")
                loadingUI.postValue(false)
            } else if (inPriceFloat > outPriceFloat) {
                ToastUtils.showShort(getApplication(), "售价不能小于进价吧")
                loadingUI.postValue(false)
            } else if (TextUtils.isEmpty(pic)) {
                ToastUtils.showShort(getApplication(), "商品图片不能为空")
                loadingUI.postValue(false)
            }else{
                // An empty comment is replaced by the product name before sending.
                var commment_tmp=commment
                if(TextUtils.isEmpty(commment)){
                    commment_tmp=name
                }
                loadingUI.postValue(true)
                // The Goods built here is sent to the server and, on success, reused for the local
                // database write.
                var goods = Goods(sid, gid, name, numInt, inPriceFloat, outPriceFloat, pic, commment_tmp)
                if (addGods) {
                    Logu.i("addGoods")
                    HttpPresenter.getInstance().addGoods(goods, object : SubscriberListener<HttpData<Goods>>() {
                        override fun onNext(t: HttpData<Goods>) {
                            super.onNext(t)
                            loadingUI.postValue(false)
                            if (t.code == 0) {
                                // end runs before the local write starts. The local write runs on
                                // its own thread, so it may finish after the screen has reacted.
                                end.invoke(true,true)
                                updateDicDatabase(goods)
                                // Only the add path removes the barcode from UserManager. The
                                // update path instead posts the Goods on EventBus.
                                UserManager.getInstance().deleteBarcode(goods.gid)
                            }else {
                                ToastUtils.showShort(getApplication(), t.message)
                            }
                        }

                        override fun onError(e: Throwable) {
                            loadingUI.postValue(false);
                            super.onError(e)
                            Logu.i(e.message)
                        }
                    })
                } else {
                    Logu.i("updateGoods")
                    HttpPresenter.getInstance().updateGoods(goods, object : SubscriberListener<HttpData<Goods>>() {
                        override fun onNext(t: HttpData<Goods>) {
                            super.onNext(t)
                            loadingUI.postValue(false)
                            if (t.code == 0) {
                                end.invoke(true,false)
                                updateDicDatabase(goods)
                                EventBus.getDefault().post(goods)
                            }else {
                                // Falls back to the app's generic error string when the server
                                // sends no message.
                                ToastUtils.showShort(getApplication(), t.message ?: context.getString(R.string.tips_error))
                            }
                        }

                        override fun onError(e: Throwable) {
                            loadingUI.postValue(false);
                            super.onError(e)
                            Logu.i(e.message)
                        }
                    })
                }
            }
        }
    }

    /**
     * Wraps the single Goods in a one-item GoodsList and writes it through Dao2 on a new thread.
     * Nothing waits for the write or reports whether it failed.
     */
    fun updateDicDatabase(goods: Goods){
        //更新商品库
        thread {
            var goodsList = GoodsList(ArrayList())
            goodsList.list.add(goods)
            Dao2.getInstance().addGoods(goodsList)
        }
    }

}
