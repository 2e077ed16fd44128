/*
 * Drives MainActivity's four bottom tabs and the flows reached from them against the ShopServer
 * stub. The tests cover downloading the shop and its goods cache, including pinyin fields, and
 * switching tabs by click and by swipe. They also cover surviving recreation, a home screen whose
 * actions are held back by a dialog until a shop is saved, and adding and then updating shop info,
 * with the new password checked by logging in. A last test covers the me tab and logging out,
 * which clears the user data and the local goods table. The swipe and settle helpers move the
 * ViewPager without real touch input and draw it so its scroll can finish.
 */
package com.briteria.shop.business.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.Shop;
import com.briteria.shop.bean.UserInfo;
import com.briteria.shop.business.scan.ScanActivity;
import com.briteria.shop.business.user.LoginActivity;
import com.briteria.shop.business.user.UserUpdateActivity;
import com.briteria.shop.http.HttpPresenter;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.stub.ShopServer;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainTabsTest extends ShopTest {
    private HttpPresenter http;
    private UserManager user;

    @Before
    public void presenters() {
        http = HttpPresenter.getInstance();
        user = UserManager.Companion.getInstance();
    }

    @Test
    public void tabsAndTheShopsGoodsCache() throws Exception {
        logIn();
        Shop shop = serverShop();
        // A goods item is put on the server for this shop before the activity starts, so the cache
        // download has one row to bring back.
        answer(s -> http.addGoods(new Goods(shop.getId(), "6901", "牛奶2L", 5, 1f, 2f, "", ""), s));
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        // Waits until the activity's shop fetch has stored the server shop's id in UserManager.
        waitFor("the shop stored", () -> shop.getId().equals(user.getShopId()));
        List<Goods> local = new ArrayList<>();
        // addAll returns true only when it added something, so the condition repeats until the
        // local table is non-empty, and the list keeps that single snapshot.
        waitFor("the goods cached", () -> local.addAll(localGoods()));
        // The first cache request asks with time "0", that is, for everything.
        assertEquals("0", ShopServer.lastRequest("goods/getseachcache.do").field("time"));
        assertEquals("牛奶2L", local.get(0).getName());
        // Pinyin fields are stored in upper case: 牛奶2L gives the full form NIUNAI2L and the
        // initials NN2L, with "2L" kept as it is.
        assertEquals("NIUNAI2L", local.get(0).getPyname());
        assertEquals("NN2L", local.get(0).getPyfirsts());

        // Pages run home 0, order 1, shop 2 and me 3: clicking order shows page 1, and a left
        // swipe from the shop page lands on page 3.
        ViewPager pager = main.findViewById(R.id.layout_viewpager);
        assertEquals("首页", text(main, R.id.tv_centerTitle));
        click(main, R.id.layout_order);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("订单", text(main, R.id.tv_centerTitle));
        // Each tab icon's selected state follows the current page, so only one is selected.
        assertTrue(main.findViewById(R.id.iv_order).isSelected());
        assertFalse(main.findViewById(R.id.iv_home).isSelected());
        click(main, R.id.layout_shop);
        assertEquals("商品", text(main, R.id.tv_centerTitle));
        // A negative part drags to the left, from the shop page to the next one, the me page.
        swipe(pager, -0.7f);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("我的", text(main, R.id.tv_centerTitle));
        assertTrue(main.findViewById(R.id.iv_persion).isSelected());
        swipe(pager, 0.7f);
        assertEquals("商品", text(main, R.id.tv_centerTitle));
        assertTrue(main.getCurrentFragment() instanceof ShopFragment);

        // rotated: the only screen is made again, the app lives on and the home tab's header works
        main = controller.recreate().get();
        // Recreating the activity did not kill the process.
        assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
        assertEquals("商品", text(main, R.id.tv_centerTitle));
        click(main, R.id.layout_home);
        click(main, R.id.layout_left);
        // The home header's left button starts ScanActivity with the query type, read from the
        // next started intent.
        assertEquals(ScanActivity.Companion.getTYPE_QUERY(), nextIntent().getIntExtra("type", 0));
    }

    @Test
    public void homeActionsAskForAShopThenScan() throws Exception {
        logIn();
        MainActivity main = launch(MainActivity.class);
        waitFor("shop/get.do", () -> ShopServer.lastRequest("shop/get.do") != null);
        // The user was logged in without a shop, so once the shop answer is applied, the shop tab
        // and the sell action ask for shop info first.
        settle();
        click(main, R.id.layout_shop);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "请先完善店铺信息"));
        // Confirming the dialog opens UserUpdateActivity.
        clickDialogText("确认");
        next(UserUpdateActivity.class);
        click(main, R.id.layout_home);
        click(main, R.id.iv_oval_sell);
        assertNotNull(findText(dialog().getWindow().getDecorView(), "请先完善店铺信息"));
        clickDialogText("确认");
        // The dialog is closed after confirming, so the next prompt is a new one.
        assertFalse(dialog().isShowing());
        next(UserUpdateActivity.class);

        // Saving the shop locally lifts the gate without relaunching the activity.
        user.saveShop(serverShop());
        click(main, R.id.iv_oval_add);
        // Each home action starts ScanActivity with its own type: add uses TYPE_INPUT and sell
        // uses TYPE_ORDER_ADD.
        assertEquals(ScanActivity.Companion.getTYPE_INPUT(), nextIntent().getIntExtra("type", 0));
        click(main, R.id.iv_oval_sell);
        assertEquals(ScanActivity.Companion.getTYPE_ORDER_ADD(), nextIntent().getIntExtra("type", 0));
        click(main, R.id.layout_left);
        Intent query = nextIntent();
        assertEquals(ScanActivity.class.getName(), query.getComponent().getClassName());
        assertEquals(ScanActivity.Companion.getTYPE_QUERY(), query.getIntExtra("type", 0));
    }

    @Test
    public void shopInfoAddedThenUpdatedWithANewPassword() throws Exception {
        logIn();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class)).setup();
        MainActivity main = controller.get();
        click(main, R.id.layout_persion);
        // With no shop stored, the me tab's button offers to add shop info.
        assertEquals("添加店铺信息", text(main, R.id.btn_update));
        click(main, R.id.btn_update);
        ActivityController<UserUpdateActivity> form = Robolectric.buildActivity(UserUpdateActivity.class, nextIntent()).setup();
        UserUpdateActivity update = form.get();
        // The password row is hidden while a shop is being added.
        assertEquals(View.GONE, update.findViewById(R.id.layout_pwd).getVisibility());
        // Fields are checked in a fixed order: name, phone and address must not be empty, and only
        // then is the phone's form checked, so each click shows the next toast.
        click(update, R.id.btn_ok);
        assertEquals("店名不能为空", toast());
        type(update, R.id.et_shop_name, "小店");
        click(update, R.id.btn_ok);
        assertEquals("电话不能为空", toast());
        type(update, R.id.et_shop_tel, "12800000000");
        click(update, R.id.btn_ok);
        assertEquals("地址不能为空", toast());
        type(update, R.id.et_shop_address, "一路1号");
        click(update, R.id.btn_ok);
        // "12800000000" is rejected as a phone number, while "13800000000" is accepted below.
        assertEquals("电话号码不合法", toast());
        // No add request leaves while a field fails its check.
        assertNull(ShopServer.lastRequest("shop/add.do"));
        type(update, R.id.et_shop_tel, "13800000000");
        // The click sends the add request, and the activity is recreated before its answer is
        // awaited.
        update.findViewById(R.id.btn_ok).performClick();
        // rotated while the request is out: the screen made again is the one that closes
        UserUpdateActivity rotated = form.recreate().get();
        waitFor("the shop added", rotated::isFinishing);
        String id = user.getShopId();
        assertEquals("小店", user.getShopInfo().getName());
        assertFalse(id.isEmpty());
        // The add request carries the logged-in user's id.
        assertEquals(ShopServer.lastRequest("shop/add.do").field("userid"), user.getUserId());

        // Pausing and resuming makes the me tab read the stored shop again, so the button text
        // changes.
        controller.pause().resume();
        assertEquals("修改店铺信息", text(main, R.id.btn_update));
        click(main, R.id.btn_update);
        UserUpdateActivity again = next(UserUpdateActivity.class);
        // The password row is shown when an existing shop is edited, and the form is filled from
        // the stored shop.
        assertEquals(View.VISIBLE, again.findViewById(R.id.layout_pwd).getVisibility());
        assertEquals("小店", text(again, R.id.et_shop_name));
        type(again, R.id.et_shop_address, "二路2号");
        type(again, R.id.et_pwd, "newpw");
        ((EditText) again.findViewById(R.id.et_shop_address)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor("the shop updated", again::isFinishing);
        // The update uses the stored shop id, while the password goes out in a separate
        // user/psw.do request.
        assertEquals(id, ShopServer.lastRequest("shop/update.do").field("id"));
        assertEquals("二路2号", user.getShopInfo().getAddr());
        assertEquals("newpw", ShopServer.lastRequest("user/psw.do").field("psw"));
        // After the change the old password is refused with a non-zero code and the new one logs
        // in with code 0.
        assertTrue(answer(s -> http.login(new UserInfo("ann", "secret", "", ""), s)).getCode() != 0);
        assertEquals(0, answer(s -> http.login(new UserInfo("ann", "newpw", "", ""), s)).getCode());
    }

    @Test
    public void meTabShowsUserAndShopAndLogsOut() throws Exception {
        loginWithShop();
        // A barcode is stored so that the test can check logout clears it as well.
        user.saveBarcode("1001");
        addGoods("6901", "牛奶2L", 5, 2f);
        MainActivity main = launch(MainActivity.class);
        waitFor("the goods cached", () -> localGoods().size() == 1);
        click(main, R.id.layout_persion);
        assertEquals("ann", text(main, R.id.tv_name_value));
        assertEquals("小店", text(main, R.id.tv_shop_name_value));
        assertEquals("13800000000", text(main, R.id.tv_shop_tel_value));
        assertEquals("一路1号", text(main, R.id.tv_shop_address_value));
        assertEquals("修改店铺信息", text(main, R.id.btn_update));
        click(main, R.id.btn_login);
        assertTrue(main.isFinishing());
        next(LoginActivity.class);
        // Clearing the static instance makes getInstance build a new UserManager, so the checks
        // below do not read the object logout ran on.
        setStaticField(UserManager.class, "INSTANCE", null);
        UserManager fresh = UserManager.Companion.getInstance();
        assertFalse(fresh.isLogin());
        assertNull(fresh.getShopInfo());
        assertNull(fresh.getBarcode());
        // Emptying the local goods table on logout is asynchronous, so it is waited for.
        waitFor("the local goods table emptied", () -> localGoods().isEmpty());
    }

    /** A finger drag across this part of the pager's width (negative: to the left, to the next page). */
    private static void swipe(ViewPager pager, float part) {
        // The pager must be laid out, otherwise the drag distance below would be zero.
        assertTrue(pager.getWidth() > 0);
        settle(pager);
        // beginFakeDrag returns false when a drag is already under way.
        assertTrue(pager.beginFakeDrag());
        // The drag distance is part times the width: for example, -0.7 on a 480-pixel pager moves
        // it 336 pixels to the left.
        pager.fakeDragBy(part * pager.getWidth());
        pager.endFakeDrag();
        // Settling again lets the pager snap to the page the drag chose.
        settle(pager);
    }

    /** Lets the pager's page scroll run to its end: it moves as it is drawn, and Robolectric does not draw. */
    private static void settle(ViewPager pager) {
        View parent = (View) pager.getParent();
        // The bitmap matches the parent's size, so a draw covers the whole pager.
        Canvas canvas = new Canvas(Bitmap.createBitmap(parent.getWidth(), parent.getHeight(), Bitmap.Config.ARGB_8888));
        // Two rounds of one idle second followed by a draw, since each draw advances the scroller
        // by one step.
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            parent.draw(canvas);
        }
    }
}
