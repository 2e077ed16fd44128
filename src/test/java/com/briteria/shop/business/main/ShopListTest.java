/*
 * Checks the goods tab's list against the ShopServer stub with 12 goods and a page size of 10. The
 * test covers refresh, paging to the end-of-data footer, local suggestions matched by pinyin, a
 * search by name on the server, opening a goods item, the no-match row and the search history kept
 * in Room. The drag helper sends a five-step touch gesture, and pullUpToEnd repeats it until a new
 * goods/listgoods.do request shows up. rows collects the texts of one view id from the rows now
 * attached, and listRequests counts every list request so far.
 */
package com.briteria.shop.business.main;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.business.goods.InfoGoodsActivity;
import com.briteria.shop.stub.ShopServer;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

public class ShopListTest extends ShopTest {

    /** A finger drag from the middle of the view by dy pixels. */
    static void drag(View view, float dy) {
        long t = SystemClock.uptimeMillis();
        // The gesture starts at the view's centre, moves in five equal steps 20 ms apart and lifts
        // at 200 ms.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** Drags up (scrolling the list down) until the list has been asked for more, at most 20 times. */
    static void pullUpToEnd(View refresh) {
        int before = listRequests();
        // The loop stops at the first new list request or after 20 drags, whichever comes first.
        for (int i = 0; i < 20 && listRequests() == before; i++) {
            drag(refresh, -refresh.getHeight() / 3f);
        }
    }

    static List<String> rows(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        // Only attached children are read, so rows scrolled out of view are not counted, and
        // children without the id are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                texts.add(text.getText().toString());
            }
        }
        return texts;
    }

    static int listRequests() {
        int n = 0;
        for (ShopServer.Request r : ShopServer.requests()) {
            // Every list request counts, whatever its page or name.
            n += r.path.equals("goods/listgoods.do") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void goodsListPagesSearchesAndKeepsHistory() {
        loginWithShop();
        for (int i = 1; i <= 10; i++) {
            // Makes codes 691 to 6910 named 饼干1 to 饼干10; adding 6911 and 6912 brings the total to
            // 12.
            addGoods("69" + i, "饼干" + i, i, 2.5f);
        }
        addGoods("6911", "苹果汁", 3, 4f);
        addGoods("6912", "可乐", 5, 3f);
        MainActivity main = launch(MainActivity.class);
        waitFor("local goods", () -> localGoods().size() == 12);
        click(main, R.id.layout_shop);
        View shop = main.getMFragments().get(2).getView();
        RecyclerView list = shop.findViewById(R.id.recycler_view);
        View refresh = shop.findViewById(R.id.refreshLayout);
        waitFor("first page", () -> rows(list, R.id.tv_goods_name).contains("可乐"));
        // The first page asks for 10 rows, so 2 of the 12 goods are left for page 2.
        assertEquals("10", ShopServer.lastRequest("goods/listgoods.do").field("row"));
        assertEquals(10, list.getAdapter().getItemCount());
        // In the plain list the row's radio mark is hidden.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_radio).getVisibility());

        // Dragging down refreshes, which makes a second request for page 1.
        drag(refresh, refresh.getHeight() / 3f);
        waitFor("refresh", () -> listRequests() == 2);
        assertEquals("1", ShopServer.lastRequest("goods/listgoods.do").field("page"));
        pullUpToEnd(refresh);
        waitFor("second page", () -> list.getAdapter().getItemCount() == 12);
        assertEquals("2", ShopServer.lastRequest("goods/listgoods.do").field("page"));
        pullUpToEnd(refresh);
        // The third page brings nothing back, and a further pull makes no request, so the count
        // stays at 4.
        assertEquals("3", ShopServer.lastRequest("goods/listgoods.do").field("page"));
        pullUpToEnd(refresh);
        assertEquals(4, listRequests());
        // The refresh layout's third child is its footer.
        assertEquals("没有更多数据了", ((TextView) ((ViewGroup) refresh).getChildAt(2)).getText().toString());
        assertEquals(12, list.getAdapter().getItemCount());

        EditText query = shop.findViewById(R.id.et_query);
        click(query);
        // Suggestions are matched locally by pinyin, whatever the case: "pg" matches the initials
        // of 苹果汁 and "KELE" the full form of 可乐.
        query.setText("pg");
        settle();
        assertEquals(asList("苹果汁"), rows(list, R.id.tv_item));
        query.setText("KELE");
        settle();
        assertEquals(asList("可乐"), rows(list, R.id.tv_item));
        click(list.getChildAt(0));
        // No list request was made for the typed suggestions; the count reaches 5 only when a
        // suggestion is clicked and sent as a name search.
        waitFor("search by name", () -> listRequests() == 5);
        assertEquals("可乐", ShopServer.lastRequest("goods/listgoods.do").field("name"));
        waitFor("found", () -> rows(list, R.id.tv_goods_name).equals(asList("可乐")));

        click(query);
        query.setText("饼干1");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The name "饼干1" matches both 饼干1 and 饼干10, so two rows come back.
        waitFor("typed search", () -> rows(list, R.id.tv_goods_name).size() == 2);
        assertEquals("饼干1", ShopServer.lastRequest("goods/listgoods.do").field("name"));
        click(list.getChildAt(1));
        InfoGoodsActivity info = next(InfoGoodsActivity.class);
        // The second row opens InfoGoodsActivity with the code "691".
        assertEquals("691", info.getIntent().getStringExtra("code"));

        click(query);
        query.setText("牛奶");
        query.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A search with no match shows a single empty row.
        waitFor("no match: the empty row", () -> rows(list, R.id.tv_empty_txt).equals(asList("暂无商品")));

        click(query);
        query.setText("");
        settle();
        // An empty query shows the history header and the searched names, the most recent first.
        assertEquals(asList("历史搜索"), rows(list, R.id.tv_title));
        assertEquals(asList("牛奶", "饼干1", "可乐"), rows(list, R.id.tv_name));
        // The delete icon on the history header clears the whole history.
        click(list.getChildAt(0).findViewById(R.id.iv_delete));
        // read again from Room: the cleared rows go at once
        waitFor("history rows cleared", () -> rows(list, R.id.tv_name).isEmpty());
    }
}
