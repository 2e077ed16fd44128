/*
 * Hosts a ShopFragment for picking goods and passes it this activity's "type" extra as its
 * argument. A missing extra gives ShopFragment.CALL_GOODS_FROM_TYPE_NORMAL. initView creates the
 * fragment once, and onNewIntent only updates the field and reruns initDatas. The right title
 * starts ScanActivity in TYPE_ORDER_ADD mode and finishes this screen. ScanActivity's right title
 * in that mode opens this screen with CALL_GOODS_FROM_TYPE_SELECT, so the two screens take turns
 * replacing each other.
 */
package com.briteria.shop.business.sell

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.briteria.shop.R
import com.briteria.shop.base.BaseActivity
import com.briteria.shop.business.main.ShopFragment
import com.briteria.shop.business.scan.ScanActivity
import com.evleren.common.log.Logu

class SelectGoodsActivity : BaseActivity() {

    var type = ShopFragment.CALL_GOODS_FROM_TYPE_NORMAL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.select_goods)
        init()
    }


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only the field changes here; the fragment added in initView keeps the argument it was
        // created with.
        type = intent?.getIntExtra("type", ShopFragment.CALL_GOODS_FROM_TYPE_NORMAL)?:ShopFragment.CALL_GOODS_FROM_TYPE_NORMAL
        initDatas()
    }

    override fun initView() {
        super.initView()
        setTitle(getString(R.string.select_goods))

        type = intent?.getIntExtra("type", ShopFragment.CALL_GOODS_FROM_TYPE_NORMAL)?:ShopFragment.CALL_GOODS_FROM_TYPE_NORMAL

        val transaction = supportFragmentManager.beginTransaction()
        val fragment = ShopFragment()
        val bundle = Bundle()
        bundle.putInt("type", type)
        fragment.arguments = bundle
        // replace removes any fragment already in layout_fragment before adding this one.
        transaction.replace(R.id.layout_fragment, fragment)
        transaction.commit()

    }

    override fun initEvents() {
        super.initEvents()
    }

    override fun initDatas() {
        super.initDatas()
    }

    override fun onResume() {
        super.onResume()
        Logu.d()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    override fun onClick(v: View?) {
        super.onClick(v)
        when(v?.id){
            R.id.tv_right->{
                ScanActivity.start(this,ScanActivity.TYPE_ORDER_ADD)
                finish()
            }
        }

    }

    companion object {

        fun start(content: Context, type: Int) {
            val intent = Intent(content, SelectGoodsActivity::class.java)
            intent.putExtra("type", type)
            content.startActivity(intent)
        }
    }

}
