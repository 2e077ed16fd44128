/*
 * Checks the orders tab's list against the ShopServer stub: the empty state, range filters chosen
 * from the header row's dialog, paging by pull-up, refresh by pull-down, the end-of-data footer
 * and opening an order. The page helper waits for a list request for a given page and a given
 * total of rows, and returns that request's time field, the start of the chosen range. pick
 * chooses a range in the header dialog, footer finds the footer's text, and drag and loadMore send
 * the touch gestures that page the list. Twelve orders are made and the first five are backdated,
 * so each range returns a known count.
 */
package com.briteria.shop.business.main;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.business.orderinfo.OrderInfoActivity;
import com.briteria.shop.room.Dao2;
import com.briteria.shop.stub.ShopServer;
import com.briteria.shop.views.MyClassicsFooter;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class OrderListTest extends ShopTest {
    /**
     * Milliseconds in one day.
     */
    private static final long DAY = 24L * 3600 * 1000;

    private static String page(OrderFragment orders, int page, int rows) {
        // The dataset grows across pages, so rows is the running total; for example, page 2 of the
        // full range is awaited with 12.
        waitFor("page " + page, () -> ShopServer.lastRequest("order/list.do") != null
                && ShopServer.lastRequest("order/list.do").field("page").equals("" + page)
                && orders.getMDataset().size() == rows);
        RecyclerView list = orders.getView().findViewById(R.id.recycler_view);
        // The adapter holds one more item than the dataset, the range header at position 0.
        assertEquals(rows + 1, list.getAdapter().getItemCount());
        return ShopServer.lastRequest("order/list.do").field("time");
    }

    private static void pick(OrderFragment orders, String option) {
        RecyclerView list = orders.getView().findViewById(R.id.recycler_view);
        // The header is at position 0, so the list scrolls to the top to make sure its view holder
        // exists.
        list.scrollToPosition(0);
        settle();
        TextView header = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_date);
        // Before a pick the header shows the fragment's current range mark, and after it the
        // chosen option.
        assertEquals(orders.getCurrenMark(), header.getText().toString());
        click(list.findViewHolderForAdapterPosition(0).itemView);
        clickDialogText(option);
        clickDialogText("确定");
        assertEquals(option, header.getText().toString());
    }

    private static String footer(OrderFragment orders) {
        // Returns the text of the first MyClassicsFooter found in the refresh layout, or null when
        // there is none.
        for (View view : views(orders.getView().findViewById(R.id.refreshLayout))) {
            if (view instanceof MyClassicsFooter) {
                return ((TextView) view).getText().toString();
            }
        }
        return null;
    }

    private static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // The three events share the down time t, at x 50 and the view's middle height, and end dy
        // pixels away.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 50, y + dy, 0));
        settle();
    }

    private static void loadMore(OrderFragment orders) {
        RecyclerView list = orders.getView().findViewById(R.id.recycler_view);
        // Scrolling to the last item first lets the upward drag reach load-more instead of only
        // scrolling the list.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        // A negative dy moves the finger up, which asks for the next page.
        drag(orders.getView().findViewById(R.id.refreshLayout), -300);
    }

    @Test
    public void ordersByRangePageByPage() {
        loginWithShop();
        MainActivity main = launch(MainActivity.class);
        OrderFragment orders = (OrderFragment) main.getMFragments().get(1);
        click(main, R.id.layout_order);
        waitFor("the empty state", () -> orders.getView().findViewById(R.id.layout_empty).isShown());
        assertEquals(View.GONE, orders.getView().findViewById(R.id.refreshLayout).getVisibility());

        Goods tea = addGoods("6901", "tea", 50, 3.5f);
        List<OrderInfo> made = new ArrayList<>();
        // The first five orders are backdated by these ages, and the other seven keep the current
        // time.
        long[] ages = {400 * DAY, 40 * DAY, 35 * DAY, 10 * DAY, 2 * DAY};
        for (int i = 0; i < 12; i++) {
            // The order's first argument sets the amount of tea: order i+1 holds i+1 items, so the
            // twelfth holds 12.
            made.add(addOrder(i + 1, tea));
            if (i < ages.length) {
                // Backdating is done on the server, so the list request's range filter sees it.
                ShopServer.setOrderTime(made.get(i).getOrderid(), new Date(System.currentTimeMillis() - ages[i]));
            }
        }
        // back to the orders tab, which asks again after an empty answer
        click(main, R.id.layout_home);
        click(main, R.id.layout_order);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        assertEquals(f.format(new Date(Dao2.Companion.getInstance().getWhereTime(Dao2.Companion.getQUERY_WEEK()))),
                page(orders, 1, 8));
        RecyclerView list = orders.getView().findViewById(R.id.recycler_view);
        // Row 1, the first under the header, is the newest order, made.get(11).
        assertEquals("订单日期: " + made.get(11).getCreatetime(), ((TextView) list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.tv_goods_name)).getText().toString());
        // That order holds 12 teas at 3.5, which is 42.00.
        assertEquals("总价: ¥ 42.00元", ((TextView) list.findViewHolderForAdapterPosition(1)
                .itemView.findViewById(R.id.tv_price)).getText().toString());

        pick(orders, "今日");
        assertEquals(f.format(new Date(Dao2.Companion.getInstance().getWhereTime(Dao2.Companion.getQUERY_TODAY()))),
                page(orders, 1, 7));
        pick(orders, "全部");
        // The full range starts at time 0, and pages hold 10 rows, so page 1 has 10 of the 12.
        assertEquals(f.format(new Date(0)), page(orders, 1, 10));
        loadMore(orders);
        page(orders, 2, 12);
        for (int i = 0; i < 12; i++) {
            // The dataset runs newest first: item i is made.get(11 - i).
            assertEquals(made.get(11 - i).getOrderid(), orders.getMDataset().get(i).getOrderid());
        }
        loadMore(orders);
        waitFor("no more data", () -> footer(orders).equals("没有更多数据了"));
        // The third page came back empty, which switches the footer to its no-more-data text.
        assertEquals("3", ShopServer.lastRequest("order/list.do").field("page"));
        int asked = ShopServer.requests().size();
        loadMore(orders); // no more data: no request
        // The request count is unchanged, so no list request was made.
        assertEquals(asked, ShopServer.requests().size());

        list.scrollToPosition(0);
        settle();
        // A positive dy pulls down to refresh, which reloads page 1 and brings back the loading
        // footer.
        drag(orders.getView().findViewById(R.id.refreshLayout), 300);
        page(orders, 1, 10);
        assertEquals("正在加载...", footer(orders));
        loadMore(orders);
        page(orders, 2, 12);
        pick(orders, "一年");
        // The year range leaves out only the 400-day order, giving 11 matches, but page 1 still
        // holds 10.
        page(orders, 1, 10);
        pick(orders, "一月");
        // The month range leaves out the 400-, 40- and 35-day orders, which gives 9 rows.
        page(orders, 1, 9);

        list.scrollToPosition(0);
        settle();
        click(list.findViewHolderForAdapterPosition(1).itemView);
        // Opening a row starts the detail screen with that order's id in the "orderid" extra.
        assertEquals(made.get(11).getOrderid(), nextIntent().getStringExtra("orderid"));
    }
}
