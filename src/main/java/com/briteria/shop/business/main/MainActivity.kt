/*
 * Hosts four bottom tabs (home, order, shop and person) in a ViewPager, and selectTab keeps the
 * tab icons, the title, the pager position and analytics page tracking in step. Tab taps and pager
 * swipes both end in selectTab, and mFragment records the fragment last selected, so the left
 * header click can be routed to HomeFragment.gotoQuery. During setup the activity also fetches the
 * shop list, stores the first shop through UserManager and asks App to reinitialise its data. The
 * adapter's instantiateItem swaps restored fragments into mFragments, so these references point at
 * the fragments the pager actually shows.
 */
package com.briteria.shop.business.main

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import com.briteria.shop.App
import com.briteria.shop.R
import com.briteria.shop.base.BaseFragment
import com.briteria.shop.base.BaseUpgradeActivity
import com.briteria.shop.bean.Shops
import com.briteria.shop.http.HttpPresenter
import com.briteria.shop.manager.UserManager
import com.briteria.shop.utils.UMengUtils
import com.evleren.common.http.entity.HttpData
import com.evleren.common.http.utils.subscribers.SubscriberListener
import com.evleren.common.log.Logu

class MainActivity : BaseUpgradeActivity() {
    /**
     * Assigned only in initDatas, so the startLocation call in onCreate needs initDatas to have
     * run first; otherwise Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var viewModel: MainViewModel
    lateinit var mAdapter: FragmentPagerAdapter
    //fragment 放到list中，方便管理
    var mFragments: ArrayList<BaseFragment> = ArrayList<BaseFragment>()
    /**
     * The fragment currently tracked as shown; it is null until the first selectTab and is
     * compared by reference to decide when analytics pages switch.
     */
    var mFragment: BaseFragment? = null

    companion object {
        fun start(content: Context) {
            val intent = Intent(content, MainActivity::class.java)
            content.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        init()
        hideBack()
        // selectTab(0) indexes mFragments, so the list must already be filled by initDatas at this
        // point; this call also starts analytics tracking for the home page.
        selectTab(0)
        checkUpgrade()
        viewModel.startLocation()
    }

    override fun initEvents() {
        super.initEvents()
        findViewById<ConstraintLayout>(R.id.layout_home).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_order).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_persion).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.layout_shop).setOnClickListener(this)
    }

    override fun initDatas() {
        super.initDatas()
        viewModel = ViewModelProviders.of(this).get(MainViewModel::class.java)
        // The order in this list is the tab index used by selectTab and onClick: 0 is home, 1 is
        // order, 2 is shop and 3 is person.
        mFragments.add(HomeFragment())
        mFragments.add(OrderFragment())
        mFragments.add(ShopFragment())
        mFragments.add(PersionFragment())
        mAdapter = MyAdapter(supportFragmentManager)
        findViewById<ViewPager>(R.id.layout_viewpager).adapter = mAdapter
        findViewById<ViewPager>(R.id.layout_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                Logu.i("")
            }

            override fun onPageSelected(position: Int) {
                Logu.i("")
                // Swipes are routed here, so the icons, the title and analytics follow the pager
                // as well as the tab taps.
                selectTab(position)
            }

        })
        //获取店铺信息，并保存到本地
        HttpPresenter.getInstance().getShop(object : SubscriberListener<HttpData<Shops>>() {
            override fun onNext(t: HttpData<Shops>) {
                super.onNext(t)
                Logu.i("t:$t")
                // Only a success code with at least one shop is stored, and the first entry is the
                // one taken; any other response saves nothing here.
                if (t.code == 0) {
                    if (t.data != null && t.data?.list != null && t.data?.list!!.size > 0) {
                        UserManager.getInstance().saveShop(t.data!!.list!![0])
                        App.app?.initData()
                    }
                }
            }

            override fun onError(e: Throwable) {
                super.onError(e)

            }

        })
    }


    fun selectTab(index: Int) {
        Logu.w("index:" + index);
        // index must be in 0..3, because other values match no branch and mFragments[index] below
        // then throws.
        when (index) {
            0 -> {
                findViewById<ImageView>(R.id.iv_home).isSelected = true
                findViewById<ImageView>(R.id.iv_order).isSelected = false
                findViewById<ImageView>(R.id.iv_shop).isSelected = false
                findViewById<ImageView>(R.id.iv_persion).isSelected = false
                setTitle(getString(R.string.tab_home))
            }
            1 -> {
                findViewById<ImageView>(R.id.iv_home).isSelected = false
                findViewById<ImageView>(R.id.iv_order).isSelected = true
                findViewById<ImageView>(R.id.iv_shop).isSelected = false
                findViewById<ImageView>(R.id.iv_persion).isSelected = false
                setTitle(getString(R.string.tab_order))
            }
            2 -> {
                findViewById<ImageView>(R.id.iv_home).isSelected = false
                findViewById<ImageView>(R.id.iv_order).isSelected = false
                findViewById<ImageView>(R.id.iv_shop).isSelected = true
                findViewById<ImageView>(R.id.iv_persion).isSelected = false
                setTitle(getString(R.string.tab_shop))
            }
            3 -> {
                findViewById<ImageView>(R.id.iv_home).isSelected = false
                findViewById<ImageView>(R.id.iv_order).isSelected = false
                findViewById<ImageView>(R.id.iv_shop).isSelected = false
                findViewById<ImageView>(R.id.iv_persion).isSelected = true
                setTitle(getString(R.string.tab_persion))
            }

        }
        findViewById<ViewPager>(R.id.layout_viewpager).currentItem = index
        //统计
        if (mFragment != mFragments[index]) {
            mFragment?.let { UMengUtils.onPageEnd(it) }
            mFragment = mFragments[index]
            mFragment?.let { UMengUtils.onPageStart(it) }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            findViewById<ConstraintLayout>(R.id.layout_home).id -> selectTab(0)
            findViewById<ConstraintLayout>(R.id.layout_order).id -> selectTab(1)
            findViewById<ConstraintLayout>(R.id.layout_shop).id -> selectTab(2)
            findViewById<ConstraintLayout>(R.id.layout_persion).id -> selectTab(3)
            // initEvents sets no listener on the left header layout; when its click arrives here,
            // it acts only while the home tab is current.
            findViewById<ConstraintLayout>(R.id.layout_left).id -> {
                if (mFragment is HomeFragment) {
                    (mFragment as HomeFragment).gotoQuery()
                }
            }
            else -> Logu.e("v.id:${v?.id} onClick not imple")
        }
    }

    inner class MyAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {
        /**
         * Returns the prebuilt instance; FragmentPagerAdapter asks for it only when the fragment
         * manager holds no fragment for that position yet.
         */
        override fun getItem(position: Int): Fragment {
            Logu.w("position:" + position);
            return mFragments[position]
        }

        // After a restore the pager shows the fragments it kept, not the new ones in mFragments
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position) as BaseFragment
            // If the tracked fragment was the instance being replaced, it follows the swap, so
            // getCurrentFragment and gotoQuery reach the fragment that is shown.
            if (mFragment == mFragments[position]) mFragment = fragment
            mFragments[position] = fragment
            return fragment
        }

        override fun getCount(): Int {
            return mFragments.size
        }


    }

    /**
     * Lets the base class reach the fragment last chosen by selectTab, or its restored
     * replacement.
     */
    override fun getCurrentFragment(): BaseFragment? {
        return mFragment
    }
}
