/*
 * Checks Dao2's local order store: saving an order with its items and reading it back by id, the
 * time bound each query type uses, and how the list pages orders newer than that bound. save and
 * list wrap Dao2's callbacks and wait until each one fires. list turns each order into "id:item
 * count" so whole pages can be compared.
 */
package com.briteria.shop.room;

import com.briteria.shop.App;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.bean.OrderItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Unit;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class Dao2Test extends ShopTest {
    private static final long DAY = 24L * 3600 * 1000;
    private final Dao2 dao = Dao2.Companion.getInstance();

    private OrderInfo save(String... goods) {
        // The count and total match the items at 2.5 each, so two items give 5.
        OrderInfo order = new OrderInfo("0", goods.length, 2.5f * goods.length, "");
        for (String gid : goods) {
            order.getItems().add(new OrderItem(0, "0", "7", gid, "goods " + gid, 1, 1f, 2.5f, "", ""));
        }
        AtomicReference<Boolean> done = new AtomicReference<>();
        dao.addOrderInfo(order, ok -> {
            done.set(ok);
            return Unit.INSTANCE;
        });
        // The callback arrives asynchronously, so nothing is read before it fires.
        waitFor("the order saved", () -> done.get() != null);
        // ids are the save time in milliseconds
        waitFor("the next millisecond", () -> System.currentTimeMillis() > Long.parseLong(order.getOrderid()));
        return order;
    }

    private List<String> list(int type, int page) {
        AtomicReference<ArrayList<OrderInfo>> out = new AtomicReference<>();
        dao.getOrderList(type, page, orders -> {
            out.set(orders);
            return Unit.INSTANCE;
        });
        waitFor("the orders", () -> out.get() != null);
        List<String> ids = new ArrayList<>();
        for (OrderInfo o : out.get()) {
            ids.add(o.getOrderid() + ":" + o.getItems().size());
        }
        return ids;
    }

    @Test
    public void savedOrdersComeBackByIdAndInTheList() {
        OrderInfo first = save("a", "b");
        OrderInfo second = save("c");
        AtomicReference<OrderInfo> got = new AtomicReference<>();
        dao.getOrder(first.getOrderid(), o -> {
            got.set(o);
            return Unit.INSTANCE;
        });
        waitFor("the order", () -> got.get() != null);
        // The create time is stored as the same epoch millis as the id.
        assertEquals(first.getOrderid(), got.get().getCreatetime()); // epoch millis, as the list compares
        assertEquals(5f, got.get().getTotal(), 0);
        assertEquals("goods b", got.get().getItems().get(1).getName());
        // Each item is tied to its order's id, and items come back in the order they were saved.
        assertEquals(first.getOrderid(), got.get().getItems().get(1).getOrderId());
        // The list shows the newest order first.
        assertEquals(asList(second.getOrderid() + ":1", first.getOrderid() + ":2"),
                list(Dao2.Companion.getQUERY_TODAY(), 1));
    }

    @Test
    public void whereTimeBounds() {
        Calendar midnight = Calendar.getInstance();
        midnight.set(Calendar.HOUR_OF_DAY, 0);
        midnight.set(Calendar.MINUTE, 0);
        midnight.set(Calendar.SECOND, 0);
        midnight.set(Calendar.MILLISECOND, 0);
        // ALL has no bound, TODAY starts at this midnight, and WEEK starts seven days before that
        // midnight.
        assertEquals(0, dao.getWhereTime(Dao2.Companion.getQUERY_ALL()));
        assertEquals(midnight.getTimeInMillis(), dao.getWhereTime(Dao2.Companion.getQUERY_TODAY()));
        assertEquals(midnight.getTimeInMillis() - 7 * DAY, dao.getWhereTime(Dao2.Companion.getQUERY_WEEK()));
        // MONTH and YEAR step back one month or one year from now, and an unknown type (9) gives
        // now. Because the bound moves with the clock, it is checked between readings taken just
        // before and just after.
        int[][] back = {{Dao2.Companion.getQUERY_MONTH(), Calendar.MONTH, -1}, {Dao2.Companion.getQUERY_YEAR(), Calendar.YEAR, -1}, {9, Calendar.YEAR, 0}};
        for (int[] b : back) {
            Calendar from = Calendar.getInstance();
            from.add(b[1], b[2]);
            long where = dao.getWhereTime(b[0]);
            Calendar to = Calendar.getInstance();
            to.add(b[1], b[2]);
            assertTrue(b[0] + ": " + where, from.getTimeInMillis() <= where && where <= to.getTimeInMillis());
        }
    }

    @Test
    public void listPagesThreeWithinTheBound() throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            // Inserting at the front keeps the ids newest first, as the list returns them.
            ids.add(0, save("g" + i).getOrderid() + ":1");
        }
        long today = dao.getWhereTime(Dao2.Companion.getQUERY_TODAY());
        // An order with no items whose create time is one millisecond before today's midnight, so
        // TODAY leaves it out.
        OrderInfo old = new OrderInfo("old", 1, 1f, "" + (today - 1));
        // Room is reached from its own thread, since Room refuses queries on the main thread
        // unless allowed.
        Thread write = new Thread(() -> MyDataBase.Companion.getInstance(App.Companion.getApp()).orderInfoDao().save(old));
        write.start();
        write.join();
        // A page holds three orders; page 0 gives the same as page 1, and page 2 gives the fourth.
        assertEquals(ids.subList(0, 3), list(Dao2.Companion.getQUERY_TODAY(), 1));
        assertEquals(ids.subList(0, 3), list(Dao2.Companion.getQUERY_TODAY(), 0));
        assertEquals(ids.subList(3, 4), list(Dao2.Companion.getQUERY_TODAY(), 2));
        // The week bound takes in the old order, which comes last with no items.
        assertEquals(asList(ids.get(3), "old:0"), list(Dao2.Companion.getQUERY_WEEK(), 2));
    }
}
