/*
 * Wraps Umeng analytics calls for start-up, page visits and user sign-in, and also forwards page
 * starts to DotManager as view dots. A page is identified by the simple class name of its Activity
 * or Fragment, so renaming a class changes the name that is reported. beginPageView and
 * endPageView also report session resume and pause for a Context. onPageStart and onPageEnd report
 * only the page, using the object's runtime class. Only the two start methods emit a dot, through
 * dotPage.
 */
package com.briteria.shop.utils;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.briteria.shop.business.goods.AddOrUpdateGoodsActivity;
import com.briteria.shop.business.goods.BarCodeCreateActivity;
import com.briteria.shop.business.goods.InfoGoodsActivity;
import com.briteria.shop.business.main.HomeFragment;
import com.briteria.shop.business.main.OrderFragment;
import com.briteria.shop.business.main.PersionFragment;
import com.briteria.shop.business.main.ShopFragment;
import com.briteria.shop.business.scan.ScanActivity;
import com.briteria.shop.business.sell.SellActivity;
import com.briteria.shop.business.user.LoginActivity;
import com.briteria.shop.business.user.RegisterActivity;
import com.briteria.shop.business.user.UserUpdateActivity;
import com.briteria.shop.dot.DotManager;
import com.evleren.common.log.Logu;
import com.evleren.common.utils.Config;

/**
 * 友盟工具
 */
public class UMengUtils {

    public static void init(Context context) {
        UMConfigure.init(context, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
    }

    /**
     * Pair this with endPageView using the same class so that the page start and end names match.
     * A null class reports nothing.
     */
    public static void beginPageView(Context context, Class cls) {
        if (cls != null) {
            MobclickAgent.onResume(context);
            MobclickAgent.onPageStart(cls.getSimpleName());
            dotPage(cls);
            Logu.i(cls.getSimpleName());
        }
    }

    public static void endPageView(Context context, Class cls) {
        if (cls != null) {
            MobclickAgent.onPause(context);
            MobclickAgent.onPageEnd(cls.getSimpleName());
            Logu.i(cls.getSimpleName());
        }
    }


    /**
     * Uses the runtime class, so a subclass reports its own simple name rather than its parent's.
     * A null object reports nothing.
     */
    public static void onPageStart(Object object) {
        if (object != null) {
            MobclickAgent.onPageStart(object.getClass().getSimpleName());
            dotPage(object.getClass());
            Logu.i(object.getClass().getSimpleName());
        }
    }

    public static void onPageEnd(Object object) {
        if (object != null) {
            MobclickAgent.onPageEnd(object.getClass().getSimpleName());
            Logu.i(object.getClass().getSimpleName());
        }
    }


    /**
     * 用户登录
     */
    public static void userLogin(String userId) {
        // The userId is passed through unchanged; userLogout ends this profile session.
        MobclickAgent.onProfileSignIn(userId);
    }

    /**
     * 用户退出登录
     */
    public static void userLogout() {
        MobclickAgent.onProfileSignOff();
    }


    /**
     * Maps a page's simple class name to a Config page id. A name that matches nothing leaves the
     * id empty, and no dot is sent.
     */
    private static void dotPage(Class cls) {
        String pageId = "";
        String clsName = cls.getSimpleName();
        if (ShopFragment.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_Query;
        else if (HomeFragment.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_HOME;
        // From here on the checks are independent ifs rather than else-ifs, so when more than one
        // matches, the last match decides the id.
        if (OrderFragment.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_OrderList;
        if (InfoGoodsActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_OrderInfo;
        if (ShopFragment.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_Shop;
        // PersionFragment is mapped to an empty id, so visits to it produce no dot.
        if (PersionFragment.class.getSimpleName().equals(clsName))
            pageId = "";
        if (UserUpdateActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_UsrUpdate;
        if (ScanActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_Scan;
        if (SellActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_Sell;
        if (AddOrUpdateGoodsActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_GoodsAdd;
        if (InfoGoodsActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_GoodsInfo;
        if (BarCodeCreateActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_BarCode;
        if (LoginActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_Login;
        if (RegisterActivity.class.getSimpleName().equals(clsName))
            pageId = Config.P_PAGE_Register;
        // Every non-empty id is sent as a view event under Config.BIZ.
        if (!TextUtils.isEmpty(pageId))
            DotManager.getInstance().toDot(Config.BIZ, Config.M_VIEW, pageId);
    }
}
