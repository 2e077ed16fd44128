/*
 * Shows a product bar code that the user can accept or swap for manual entry. initView gets the
 * BarCodeCreateViewModel and reads an optional "code" extra. initEvents wires both buttons and
 * observes two LiveData fields: loadingUI toggles the progress dialog, and barcodeUI stores the
 * delivered code and calls setData. initDatas then calls createData, so the code arrives through
 * barcodeUI, either cached or fetched. setData draws the bar code image with the spaced digits
 * below it, and OK passes the code on to AddOrUpdateGoodsActivity.
 */
package com.briteria.shop.business.goods

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.business.scan.ScanActivity
import com.briteria.shop.utils.QRCodeUtil
import com.briteria.shop.utils.ToastUtils
import com.briteria.shop.utils.getDisplayMetrics
import com.evleren.common.log.Logu

class BarCodeCreateActivity: BaseActivity(){
    private lateinit var viewModel : BarCodeCreateViewModel
    private var code:String?=null
    companion object {
        fun start(content:Context){
            val intent = Intent(content, BarCodeCreateActivity::class.java)
            content.startActivity(intent)
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_bar_code)
        init()
    }

    override fun initView() {
        super.initView()
        viewModel = ViewModelProviders.of(this).get(BarCodeCreateViewModel::class.java)
        // Stays null unless the caller sets the "code" extra, and start() does not set it. It is
        // replaced when barcodeUI delivers a value.
        code = intent.getStringExtra("code")
        setTitle(getString(R.string.bar_code_create))
        initLoading("正在获取信息...")
    }

    override fun initEvents() {
        super.initEvents()
        findViewById<Button>(R.id.btn_use).setOnClickListener(this)
        findViewById<Button>(R.id.btn_ok).setOnClickListener(this)
        // A null loading value is ignored; true shows the dialog prepared by initLoading and false
        // dismisses it.
        viewModel.loadingUI.observe(this, Observer {
            it?.let {
                if(it){
                    mDailg.show()
                }else{
                    mDailg.dismiss()
                }
            }
        })
        // Every delivered value, null included, replaces code and triggers a redraw, so a null
        // result ends in the empty-code toast in setData.
        viewModel.barcodeUI.observe(this, Observer {
            code = it
            setData()
        })
    }

    override fun initDatas() {
        super.initDatas()
        Logu.i("")
        createData()
    }

    /**
     * 获取条形码
     */
    fun createData(){
        viewModel.createBarCode()
    }

    /**
     * 生成条形码，展示到界面中
     */
    fun setData(){
        if(code==null){
            ToastUtils.showShort(application,"获取条形码为空！")
            return
        }
        viewModel.loadingUI.postValue(true)
        // The image spans the full display width in pixels at a fixed height of 180 pixels.
        val width = getDisplayMetrics(this).widthPixels

        val height = 180

        val codeBitmap = QRCodeUtil.creatBarcode(this, code, width, height,
                false)
        // The views are set through runOnUiThread before the loading flag is cleared.
        runOnUiThread(Runnable {
            findViewById<ImageView>(R.id.iv_code).setImageBitmap(codeBitmap)
            findViewById<TextView>(R.id.tv_code).text = applySpacing(code!!)
        })
        viewModel.loadingUI.postValue(false)
    }

    /**
     * 在商品条形码中插入分隔符
     * 1 0 2 5 6 6 9 5 0 9 7 7 6 3
     */
    private fun applySpacing(text:String):String{
        // Puts a non-breaking space between each pair of characters and none after the last, so
        // "123" becomes 1, space, 2, space, 3 (5 chars). A string of length n yields 2n-1 chars,
        // and an empty string stays empty.
        val builder= StringBuilder()
        for(i in 0 until text.length){
            builder.append(text.get(i))
            if(i < text.length-1){
                builder.append("\u00a0")
            }
        }
        return builder.toString()
    }

    fun setTextWidth(textView: TextView, text: String, destWidth:Float):Float{
        var dest = text
        val w:Int = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED)
        val h = w
        textView.measure(w,h)
        var twidth = 0f
        var spacing = 0f
        var append = dest
        // Each pass re-spaces the previous result, so a 2-char text grows to 3, then 5, then 9
        // chars. dest keeps the last version still narrower than destWidth, and the loop stops at
        // the first measurement that reaches it; that width is returned.
        while(twidth<destWidth){
            spacing +=2f
            append = applySpacing(dest)
            twidth = textView.paint.measureText(append)
            Logu.i(twidth.toString())
            if(twidth<destWidth){
                dest = append
            }
        }
        textView.setText(dest, TextView.BufferType.SPANNABLE)
        return twidth
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
            // Switches to manual entry in ScanActivity and closes this screen.
            R.id.btn_use->{
                //手动输入
                ScanActivity.start(this,ScanActivity.TYPE_INPUT)
                finish()
            }
            // Hands the current code to AddOrUpdateGoodsActivity in its normal add/update mode and
            // closes this screen.
            R.id.btn_ok->{
                //使用条形码
                AddOrUpdateGoodsActivity.start(this,AddOrUpdateGoodsActivity.ADD_UPDATE_GOODS_FROM_NORMAL,code!!)
                finish()
            }
        }
    }
}
