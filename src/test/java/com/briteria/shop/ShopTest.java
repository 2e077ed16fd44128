package com.briteria.shop;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProvider;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.briteria.shop.bean.BeansKt;
import com.briteria.shop.bean.Goods;
import com.briteria.shop.bean.OrderInfo;
import com.briteria.shop.bean.Shop;
import com.briteria.shop.bean.UserInfo;
import com.briteria.shop.http.HttpPresenter;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.room.MyDataBase;
import com.briteria.shop.host.ShopRunner;
import com.briteria.shop.stub.Backend;
import com.evleren.common.http.entity.HttpData;
import com.evleren.common.http.utils.subscribers.SubscriberListener;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import io.reactivex.Observer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the back-end stand-in, started once (Backend) on port 80 of
 * the address that the JVM's hosts file (stubs/hosts) gives app.example and collector.example. Each test starts with an empty
 * back end and no stored login.
 */
@RunWith(ShopRunner.class)
public abstract class ShopTest {
    protected Application app;

    @Before
    public void startShop() throws Exception {
        Backend.start();
        // FileProvider keeps the folders of the first test's application in a static cache
        ((Map<?, ?>) staticField(FileProvider.class, "sCache")).clear();
        // the app's singletons outlive Robolectric's application between tests
        MyDataBase db = (MyDataBase) staticField(MyDataBase.class, "INSTANCE");
        if (db != null) {
            db.close();
        }
        setStaticField(MyDataBase.class, "INSTANCE", null);
        setStaticField(UserManager.class, "INSTANCE", null);
        // the view-model factory keeps the first test's application
        setStaticField(ViewModelProvider.AndroidViewModelFactory.class, "sInstance", null);
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper until the condition holds (requests answer on their own threads). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets pending requests and posts settle for a while. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitFor("settling", () -> System.currentTimeMillis() > end);
    }

    protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T launch(Class<T> cls) {
        return launch(cls, new Intent(app, cls));
    }

    /** The next activity the app started, which must be of the given class, brought up as the host would. */
    protected <T extends Activity> T next(Class<T> cls) {
        Intent[] started = new Intent[1];
        waitFor(cls.getSimpleName() + " to be started", () -> (started[0] = nextIntent()) != null);
        assertEquals(cls.getName(), started[0].getComponent().getClassName());
        return launch(cls, started[0]);
    }

    /** The next started activity intent with a component (permission requests are passed over). */
    protected Intent nextIntent() {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedActivity();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** The dialog shown last (MyDialog, pickers ...), which must be showing. */
    protected static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Taps the visible view showing exactly this text inside the dialog shown last. */
    protected static void clickDialogText(String text) {
        View view = findText(dialog().getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" in the dialog", view);
        click(view);
    }

    protected static View findText(View root, String text) {
        for (View view : views(root)) {
            if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                all.addAll(views(group.getChildAt(i)));
            }
        }
        return all;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last toast's text, or null. */
    protected static String toast() {
        shadowOf(Looper.getMainLooper()).idle();
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    protected static Object staticField(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    protected static void setStaticField(Class<?> cls, String name, Object value) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs one request of the app's HttpPresenter and gives its answer, whatever its code. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    protected static <T> HttpData<T> answer(Consumer<Observer> request) {
        AtomicReference<HttpData<T>> answer = new AtomicReference<>();
        request.accept(new SubscriberListener<HttpData<T>>() {
            @Override
            public void onNext(HttpData<T> t) {
                answer.set(t);
            }
        });
        waitFor("an answer", () -> answer.get() != null);
        return answer.get();
    }

    /** Runs one request of the app's HttpPresenter and gives its data, which must come with code 0. */
    @SuppressWarnings("rawtypes")
    protected static <T> T call(Consumer<Observer> request) {
        HttpData<T> answer = answer(request);
        assertEquals(answer.getMessage(), 0, answer.getCode());
        return answer.getData();
    }

    /** Registers "ann" (password "secret") and stores her login as LoginViewModel does. */
    protected static void logIn() {
        UserInfo ann = new UserInfo("ann", "secret", "", "");
        call(s -> HttpPresenter.getInstance().reg(ann, s));
        UserInfo in = call(s -> HttpPresenter.getInstance().login(ann, s));
        in.setName("ann");
        in.setPwd("secret");
        UserManager.Companion.getInstance().saveUser(in);
    }

    /** A shop of hers on the server, "小店" (not stored in the app). */
    protected static Shop serverShop() {
        return call(s -> HttpPresenter.getInstance().addShop(new Shop("小店", "13800000000", "", "一路1号"), s));
    }

    /** logIn() with her serverShop() stored as MainActivity stores it; gives the shop's id. */
    protected static String loginWithShop() {
        logIn();
        Shop shop = serverShop();
        UserManager.Companion.getInstance().saveShop(shop);
        return shop.getId();
    }

    /** Goods of the stored shop added through HttpPresenter (in-price 1), as the server gives them back. */
    protected static Goods addGoods(String gid, String name, int num, float outprice) {
        Goods goods = new Goods(UserManager.Companion.getInstance().getShopId(), gid, name, num, 1f, outprice, "", "");
        return call(s -> HttpPresenter.getInstance().addGoods(goods, s));
    }

    /** order/create.do through HttpPresenter.addOrder with `num` of each goods. */
    protected static OrderInfo addOrder(int num, Goods... goods) {
        OrderInfo order = new OrderInfo("0", 0, 0f, "0");
        for (Goods g : goods) {
            g.setNum(num);
            order.getItems().add(BeansKt.getOrderItem(g));
        }
        return call(s -> HttpPresenter.getInstance().addOrder(order, s));
    }

    /** Runs a Room query off the main thread, as Room wants. */
    protected static <T> T room(Callable<T> query) {
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The local goods table (Room). */
    protected static List<Goods> localGoods() {
        return room(() -> MyDataBase.Companion.getInstance(RuntimeEnvironment.getApplication()).goodsDao().getGoodsLists());
    }
}
