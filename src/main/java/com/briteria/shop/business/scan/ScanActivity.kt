/*
 * Runs a barcode or QR scanner and sends the decoded text to a next screen chosen by the "type"
 * extra. initView reads the mode once, and both onScanQRCodeSuccess and the right-title click
 * branch on it. The camera opens in onStart and closes in onStop. Each non-empty decode stops
 * spotting, gives the BeepManager feedback, starts the target activity and finishes this one. The
 * torch button toggles the flashlight, and isOpenFlash tracks whether it is on.
 */
package com.briteria.shop.business.scan

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import cn.bingoogolapple.qrcode.core.QRCodeView

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.business.goods.AddOrUpdateGoodsActivity
import com.briteria.shop.business.goods.BarCodeCreateActivity
import com.briteria.shop.business.goods.InfoGoodsActivity
import com.briteria.shop.business.main.ShopFragment
import com.briteria.shop.business.sell.SelectGoodsActivity
import com.briteria.shop.business.sell.SellActivity
import com.briteria.shop.manager.BeepManager
import com.evleren.common.log.Logu
import kotlinx.android.synthetic.main.scan.*

class ScanActivity : BaseActivity() ,QRCodeView.Delegate{

    // Tracks the torch so onClick knows whether to open or close it; it starts false, so the first
    // tap opens the flashlight.
    private var isOpenFlash = false
    private lateinit var beepManager:BeepManager
    // Holds TYPE_INPUT, TYPE_QUERY or TYPE_ORDER_ADD; a missing extra gives 0, which matches none
    // of them and takes the logging branches.
    private var type = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.scan)
        init()
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.bar_code_scan))

        type = intent.getIntExtra("type",0)

        if(type == TYPE_INPUT){
            showRight("创建条形码")
        }else if(type == TYPE_QUERY){

        }else if(type == TYPE_ORDER_ADD){
            showRight("选取商品")
        }else{
            Logu.e("type is null ...")
        }
    }

    override fun initEvents() {
        super.initEvents()
        iv_torch.setOnClickListener(this)
        // Registers this activity to receive onScanQRCodeSuccess and onScanQRCodeOpenCameraError
        // from the scanner view.
        zxingview.setDelegate(this)
    }

    override fun initDatas() {
        super.initDatas()
        /**
         * isBeep 是否需要播放音频
         * isVibrate 是否需要震动
         */
        beepManager = BeepManager(this)
        // Vibration is on and the beep is off for the feedback that playBeepSoundAndVibrate gives
        // on each successful scan.
        beepManager.setVibrateEnabled(true)
        beepManager.setBeepEnabled(false)
    }

    override fun onStart() {
        super.onStart()
        // Opening the camera in onStart and closing it in onStop restarts scanning whenever the
        // activity becomes visible again; startSpot begins decoding.
        zxingview.startCamera()
        zxingview.showScanRect()
        zxingview.startSpot()
    }

    override fun onStop() {
        zxingview.stopCamera()
        super.onStop()
    }

    override fun onDestroy() {
        zxingview.onDestroy()
        super.onDestroy()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        Logu.i("resutl:$result")
        // Decoding stops before the result is handled, so no further results arrive for this scan.
        zxingview.stopSpot()

        // A null or empty result stops spotting but gives no feedback or navigation; the result!!
        // calls below cannot throw because isEmpty has already ruled out null.
        if(!TextUtils.isEmpty(result)){
            beepManager.playBeepSoundAndVibrate()

            if(type == TYPE_INPUT){
                AddOrUpdateGoodsActivity.start(this, AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_NORMAL, result!!)
                finish()
            }else if(type == TYPE_QUERY){
                InfoGoodsActivity.start(this,result!!, InfoGoodsActivity.INFO_FROM_NORMAL)
                finish()
            }else if(type == TYPE_ORDER_ADD){
                SellActivity.start(this,result!!)
                finish()
            }else{
                // Any other type logs and then throws NullPointerException out of the scan
                // callback.
                Logu.e("type is null ...")
                throw NullPointerException("type is null")
            }
        }
    }

    override fun onScanQRCodeOpenCameraError() {
        Logu.e("")
        Toast.makeText(this, "相机打开失败", Toast.LENGTH_SHORT).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Logu.e("")

        // Redraws the scan rectangle after returning from a launched activity.
        zxingview.showScanRect()
    }


    override fun onClick(v: View?) {
        super.onClick(v)

        val id = v?.id

        /**
         * 闪光灯
         */
        if (id == iv_torch.id) {
            if (isOpenFlash) {
                zxingview.closeFlashlight()
                iv_torch.isSelected = false
            } else {
                zxingview.openFlashlight()
                iv_torch.isSelected = true
            }

            isOpenFlash = !isOpenFlash
        }else if(id == R.id.tv_rightTitle){
            /**
             * 如果是输入，右侧显示创建条形码
             * 如果是查询，右侧无显示
             * 如果是添加订单，右侧显示选取商品
             */
            if(type == TYPE_INPUT){
                BarCodeCreateActivity.start(this)
                finish()
            }else if(type == TYPE_QUERY){

            }else if(type == TYPE_ORDER_ADD){
                SelectGoodsActivity.start(this, ShopFragment.CALL_GOODS_FROM_TYPE_SELECT)
                finish()
            }else{
                Logu.e("type is null ...")
            }
        }
    }

    companion object {

        //TYPE录入、查询、添加订单
        val TYPE_INPUT = 1
        val TYPE_QUERY  = 2
        val TYPE_ORDER_ADD = 3

        /**
         * A null Context still builds the intent, but nothing is started.
         */
        fun start(content:Context?, type:Int){
            val intent = Intent(content,ScanActivity::class.java)
            intent.putExtra("type",type)
            content?.startActivity(intent)
        }
    }

}
