/*
 * Shows one product picture full screen in a zoomable view. newInstance stores the bitmap as a
 * parcelable argument under "bitmap", and initView reads it back and sets the title. initEvents
 * makes a tap on the image act like the back button, and initDatas puts the bitmap into the
 * ZoomImageView. The fragment must be created through newInstance, because initDatas requires the
 * bitmap to be non-null.
 */
package com.briteria.shop.business.goods

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.briteria.shop.R
import com.briteria.shop.base.BaseFragment
import com.briteria.shop.views.ZoomImageView

class GoodsPicFragment:BaseFragment(){
    private var bitmap:Bitmap?=null
    private var mHandler = Handler()
    companion object {
        fun newInstance(bitmap:Bitmap):GoodsPicFragment{
            val fragment = GoodsPicFragment()
            val bundle = Bundle()
            bundle.putParcelable("bitmap",bitmap)
            fragment.arguments = bundle
            return fragment
        }
    }
    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.goods_pic,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun initView() {
        super.initView()
        val bundle = arguments
        bitmap = bundle?.getParcelable("bitmap")
        setTitle(getString(R.string.goods_pic))
    }

    override fun initEvents() {
        super.initEvents()
        // A tap on the image calls the host activity's back handling, so tapping behaves the same
        // as pressing back.
        view!!.findViewById<ZoomImageView>(R.id.iv_goods_pic).setImageOnClick(View.OnClickListener {
           activity.onBackPressed()
        })
    }

    override fun initDatas() {
        super.initDatas()
        setGoodsPic(bitmap!!)
    }

    /**
     * Can also be called later to replace the picture, but only once the fragment's view exists,
     * since it dereferences view.
     */
    fun setGoodsPic(bitmap: Bitmap){
        view!!.findViewById<ZoomImageView>(R.id.iv_goods_pic).setImageBitmap(bitmap)
    }

    override fun onClick(view: View?) {
        super.onClick(view)
        when(view?.id){
        }
    }
}
