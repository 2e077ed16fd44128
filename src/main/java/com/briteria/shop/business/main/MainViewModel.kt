/*
 * Runs a one-time device location request through the Baidu location SDK and copies the result
 * into the shared UserManager singleton. startLocation creates a LocationClient, registers the
 * nested listener, hands it the client, then sets the options and starts the request. When a
 * result arrives, the listener logs the address fields and writes the coordinates and address.
 */
package com.briteria.shop.business.main

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.briteria.shop.manager.UserManager
import com.evleren.common.log.Logu

class MainViewModel(appliccation: Application) : AndroidViewModel(appliccation) {
    var mLocationClient: LocationClient? = null
    /**
     * Created once per view model, so each call to startLocation registers this same listener with
     * a new client.
     */
    var myListener = MyLocationListener()
    fun startLocation(){
        mLocationClient=LocationClient(getApplication())
        mLocationClient?.registerLocationListener(myListener)
        // The listener keeps the client so it can unregister itself and stop the request after the
        // first result. The client was assigned two lines above, so the !! does not throw here.
        myListener.setLocationClient(mLocationClient!!)
        var option=LocationClientOption()
        // Address data is requested because the listener logs the country, city and street and
        // stores the full address.
        option.setIsNeedAddress(true)
        option.locationMode=(LocationClientOption.LocationMode.Hight_Accuracy)//设置定位模式为高精度
        //LocationMode.Hight_Accuracy：高精度；
        //LocationMode. Battery_Saving：低功耗；
        //LocationMode. Device_Sensors：仅使用设备；
        option.isIgnoreKillProcess=(false)//停止定位后，是否终止该定位线程和service服务
        // Options are assigned before start() so that the request uses them.
        mLocationClient?.locOption=(option)
        mLocationClient?.start()
    }
    class MyLocationListener : BDAbstractLocationListener() {
        var mLocationClient: LocationClient? = null
        /**
         * 设置用于停止定位的LocationClient对象
         */
        fun  setLocationClient(client:LocationClient){
            this.mLocationClient=client
        }
        override fun onReceiveLocation(location: BDLocation?) {
            val addr=location?.getAddress()//地址
            val country=location?.getCountry()//国家
            val province=location?.getProvince()//省份
            val city=location?.getCity()//城市
            val district=location?.getDistrict()//区县
            val street =location?.getStreet()//街道
            Logu.i("当前国家:$country")
            Logu.i("当前城市:$city")
            Logu.i("当前位置:$district")
            Logu.i("当前街道:$street")
            Logu.i("具体地址:${addr?.address}")
            var latitude=location?.latitude//获取纬度信息

            var longitude=location?.longitude    //获取经度信息

            var radius=location?.radius   //获取定位精度

            var coorType=location?.coorType    //获取经纬度坐标类型

            var errorCode=location?.locType    //获取定位类型、定位错误返回码
            Logu.i("latitude:$latitude,longitude:$longitude,radius:$radius,coorType:$coorType,errorCode:$errorCode")
            // Null values fall back to defaults, so UserManager never receives null. For example,
            // a null location stores latitude 0.0, longitude 0.0 and an empty address.
            UserManager.getInstance().latitude=latitude ?: 0.0
            UserManager.getInstance().longitude=longitude ?: 0.0
            UserManager.getInstance().address=addr?.address ?: ""
            // Only the first fix is stored, because the listener unregisters itself and stops the
            // client that startLocation handed it here.
            mLocationClient?.unRegisterLocationListener(this)
            mLocationClient?.stop()


        }
    }
}
