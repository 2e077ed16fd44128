/*
 * Checks the order detail screen, started with an "orderid" extra as the order list does: it loads
 * the order through order/detail.do, then shows item totals, price totals and one row per goods
 * item. Tapping a row opens InfoGoodsActivity for that item, whose update button is hidden there.
 */
package com.briteria.shop.business.orderinfo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.business.goods.InfoGoodsActivity;
import com.briteria.shop.stub.ShopServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class OrderInfoTest extends ShopTest {

    private static String row(RecyclerView list, int position, int id) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsTotalsAndGoods() {
        loginWithShop();
        Goods tea = addGoods("6901", "tea", 50, 3.5f);
        Goods cake = addGoods("6902", "cake", 50, 10f);
        // Two of each item: 4 pieces in all, and 2 × 3.5 + 2 × 10 = 27.00.
        OrderInfo order = addOrder(2, tea, cake);
        // as the order list starts it (OrderListTest)
        OrderInfoActivity info = launch(OrderInfoActivity.class,
                new Intent(app, OrderInfoActivity.class).putExtra("orderid", order.getOrderid()));
        waitFor("the order", () -> text(info, R.id.tv_total_num).equals("数量 4件"));
        assertEquals(order.getOrderid(), ShopServer.lastRequest("order/detail.do").field("orderid"));
        assertEquals("总计 ¥ 27.00元", text(info, R.id.tv_total_price));
        RecyclerView list = info.findViewById(R.id.recycler_view);
        // Tea is at position 0 and cake at 1, and the adapter holds one more item after them.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("cake", row(list, 1, R.id.tv_goods_name));
        assertEquals("数量 2", row(list, 1, R.id.tv_num));
        // The unit price has one decimal place, while the total above has two.
        assertEquals("单价 ¥ 10.0元", row(list, 1, R.id.tv_price));

        click(list.findViewHolderForAdapterPosition(0).itemView);
        InfoGoodsActivity goods = next(InfoGoodsActivity.class);
        waitFor("the goods", () -> text(goods, R.id.tv_sale_price_value).equals("¥ 3.5元"));
        assertEquals("tea", text(goods, R.id.tv_centerTitle));
        // Opened from an order, the goods screen hides its update button.
        assertEquals(View.GONE, goods.findViewById(R.id.btn_update).getVisibility());
    }
}
