/*
 * Drives the selling screens end to end against the back end that ShopServer serves. One test
 * checks how the goods picker hands a chosen code, or a scan request, to the next screen. The
 * other builds a sale from scanned codes, edits quantities, follows a price change and saves the
 * order. Both tests log in with a shop and add goods first, because the screens look goods up by
 * code. The helpers scan and row send a new code into a running SellActivity and reach a control
 * in one row of its list.
 */
package com.briteria.shop.business.sell;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.bean.OrderInfoList;
import com.briteria.shop.business.goods.AddOrUpdateGoodsActivity;
import com.briteria.shop.business.main.ShopFragment;
import com.briteria.shop.business.scan.ScanActivity;
import com.briteria.shop.http.HttpPresenter;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.stub.ShopServer;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SellTest extends ShopTest {

    @Test
    public void pickGoodsForASale() {
        loginWithShop();
        addGoods("6901", "可乐", 5, 3f);
        addGoods("6902", "苹果汁", 3, 4f);
        // as ScanActivity's right title in order mode starts it
        Intent pick = new Intent(app, SelectGoodsActivity.class)
                .putExtra("type", ShopFragment.Companion.getCALL_GOODS_FROM_TYPE_SELECT());
        SelectGoodsActivity select = launch(SelectGoodsActivity.class, pick);
        RecyclerView list = select.findViewById(R.id.recycler_view);
        // Waits for both rows and for the radio in the second row to be bound, because the list
        // fills only after the goods load.
        waitFor("goods", () -> list.getChildCount() == 2 && list.getChildAt(1).findViewById(R.id.iv_radio) != null);
        View radio = list.getChildAt(1).findViewById(R.id.iv_radio);
        assertEquals(View.VISIBLE, radio.getVisibility());
        // The second row holds 6901, the goods added first; picking it closes the picker and opens
        // SellActivity with that code.
        click(radio);
        assertTrue(select.isFinishing());
        assertEquals("6901", next(SellActivity.class).getIntent().getStringExtra("code"));

        select = launch(SelectGoodsActivity.class, pick);
        // The right title sends the user to scanning instead, in the mode that adds to an order.
        click(select, R.id.tv_right);
        assertTrue(select.isFinishing());
        Intent scan = nextIntent();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ScanActivity.Companion.getTYPE_ORDER_ADD(), scan.getIntExtra("type", 0));
    }

    private static View row(SellActivity sell, int position, int id) {
        RecyclerView list = sell.findViewById(R.id.recycler_view);
        // The position is the adapter's, and the row has to be laid out for its holder to be
        // found.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static void scan(ActivityController<SellActivity> sell, String code) {
        // Delivers the code the way a finished scan would, as a new intent to the running
        // activity, then lets the main thread settle.
        sell.newIntent(new Intent(sell.get(), SellActivity.class).putExtra("code", code));
        settle();
    }

    @Test
    public void sellScannedGoods() {
        loginWithShop();
        addGoods("6901", "可乐", 5, 3.5f);
        addGoods("6902", "苹果汁", 3, 1f);
        addGoods("6903", "饼干", 9, 2f);
        ActivityController<SellActivity> controller = Robolectric.buildActivity(SellActivity.class,
                new Intent(app, SellActivity.class).putExtra("code", "6901")).setup();
        SellActivity sell = controller.get();
        waitFor("first row", () -> text(sell, R.id.tv_total_num).equals("数量 1件"));
        // Scanning 6901 again raises its row to 2 rather than adding a row, so three more codes
        // give 2 + 1 + 1 = 4.
        scan(controller, "6901");
        scan(controller, "6902");
        scan(controller, "6903");
        waitFor("three rows", () -> text(sell, R.id.tv_total_num).equals("数量 4件"));
        assertEquals("2", ((TextView) row(sell, 0, R.id.et_num)).getText().toString());

        // Row 1 goes 1 → 2 → 3 → 2.
        click(row(sell, 1, R.id.iv_jia));
        click(row(sell, 1, R.id.iv_jia));
        click(row(sell, 1, R.id.iv_jian));
        assertEquals("2", ((TextView) row(sell, 1, R.id.et_num)).getText().toString());
        ((EditText) row(sell, 0, R.id.et_num)).setText("-4");
        assertEquals("数量 3件", text(sell, R.id.tv_total_num));
        ((EditText) row(sell, 0, R.id.et_num)).setText("3");
        click(row(sell, 2, R.id.btnDelete));
        // After row 2 is deleted, the total is 3 + 2 = 5 pieces and 3 × 3.5 + 2 × 1 = 12.50.
        settle();
        assertEquals("数量 5件", text(sell, R.id.tv_total_num));
        assertEquals("总计 ¥ 12.50元", text(sell, R.id.tv_total_price));

        // The same goods with the price raised to 2; the server is updated, and the EventBus post
        // makes the open sale re-price its row: 3 × 3.5 + 2 × 2 = 14.50.
        Goods changed = new Goods(UserManager.Companion.getInstance().getShopId(), "6902", "苹果汁", 3, 1f, 2f, "", "");
        call(s -> HttpPresenter.getInstance().updateGoods(changed, s));
        EventBus.getDefault().post(changed);
        settle();
        assertEquals("单价 ¥ 2.0元", ((TextView) row(sell, 1, R.id.tv_price)).getText().toString());
        assertEquals("总计 ¥ 14.50元", text(sell, R.id.tv_total_price));

        // An unknown code asks whether to add the goods; agreeing opens the goods form with the
        // code filled in and the order-add type.
        scan(controller, "6999");
        clickDialogText("去增加");
        Intent add = nextIntent();
        assertEquals(AddOrUpdateGoodsActivity.class.getName(), add.getComponent().getClassName());
        assertEquals("6999", add.getStringExtra("code"));
        assertEquals(AddOrUpdateGoodsActivity.Companion.getADD_UPDATE_GOODS_FROM_ORDER_ADD(), add.getIntExtra("type", 0));

        // Leaving asks what to do with the open sale; saving sends each row's code and count, and
        // the deleted row is left out.
        click(sell, R.id.iv_back);
        clickDialogText("保存订单，并退出");
        waitFor("saved", () -> findText(dialog().getWindow().getDecorView(), "订单保存成功") != null);
        assertEquals("[{\"gid\":\"6901\",\"num\":3},{\"gid\":\"6902\",\"num\":2}]",
                ShopServer.lastRequest("order/create.do").field("gids"));
        clickDialogText("返回");
        assertTrue(sell.isFinishing());
        // The saved order on the server carries the 5 pieces and the 14.5 total shown on the
        // screen.
        OrderInfoList orders = call(s -> HttpPresenter.getInstance().getOrderList("1", "2000-01-01 00:00:00", "10", s));
        OrderInfo order = orders.getList().get(0);
        assertEquals(5, order.getNum());
        assertEquals(14.5f, order.getTotal(), 0.001f);
    }
}
