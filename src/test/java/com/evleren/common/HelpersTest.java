/*
 * Checks small shared helpers: CashierInputFilter on an amount field, RxBus delivery and
 * DisposableManager disposal, MD5 and app info values, and Fresco image sizes by screen density.
 */
package com.evleren.common;

import android.text.InputFilter;
import android.widget.EditText;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.utils.CashierInputFilter;
import com.evleren.common.http.utils.DisposableManager;
import com.evleren.common.utils.AppInfoUtils;
import com.evleren.common.utils.EncodeUtils;
import com.evleren.common.utils.EventBean;
import com.evleren.common.utils.ImageLoadUtils;
import com.evleren.common.utils.RxBus;
import com.facebook.drawee.view.SimpleDraweeView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HelpersTest extends ShopTest {

    /** The amount field after typing these keys one by one. */
    private String typed(String keys) {
        // Each key is appended separately, so the filter judges every keystroke against the text
        // before it.
        EditText amount = new EditText(app);
        amount.setFilters(new InputFilter[] {new CashierInputFilter()});
        for (char key : keys.toCharArray()) {
            amount.append(String.valueOf(key));
        }
        return amount.getText().toString();
    }

    @Test
    public void cashierInputKeepsAnAmountWithAtMostTwoDecimals() {
        // A third decimal is dropped, a second point is ignored, and letters are refused.
        assertEquals("12.34", typed("12.345"));
        assertEquals("1.23", typed("1.2.3"));
        assertEquals("12", typed("1a2"));
        // ".00.5" ends up as "0.5".
        assertEquals("0.5", typed(".00.5"));
        // The tenth digit is refused; with it the amount would pass Integer.MAX_VALUE, 2147483647.
        assertEquals("214748364", typed("2147483648"));
    }

    static class Ping extends EventBean {
    }

    @Test
    public void rxBusDeliversByClassNameAndDisposablesGoWithTheirOwner() {
        List<Object> got = new ArrayList<>();
        RxBus.EventBusListener listener = (tag, event) -> got.add(tag);
        // The trampoline scheduler delivers on the posting thread, so each post reaches the
        // listener before post returns.
        Disposable subscription = RxBus.get().register(new Ping(), listener, Schedulers.trampoline());
        RxBus.get().post(new Ping());
        // Only events of the registered class name reach the listener: the plain EventBean does
        // not, and neither does the Ping posted after unregistering.
        RxBus.get().post(new EventBean());
        RxBus.get().unregister(new Ping(), listener);
        RxBus.get().post(new Ping());
        assertEquals(Collections.singletonList(Ping.class.getName()), got);

        Object owner = new Object();
        Disposable other = Disposables.empty();
        DisposableManager.get().add(owner, subscription);
        DisposableManager.get().add(new Object(), other);
        // Removing an owner disposes only what was added under it; removing a disposable directly
        // disposes it as well.
        DisposableManager.get().remove(owner);
        assertTrue(subscription.isDisposed() && !other.isDisposed());
        DisposableManager.get().remove(other);
        assertTrue(other.isDisposed());
    }

    @Test
    public void md5AndAppInfo() {
        // MD5 comes back as 32 lowercase hex digits, including for an empty input.
        assertEquals("295713f57560acdefdcb54e2c597bc69", EncodeUtils.md5("店铺"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", EncodeUtils.md5(""));
        // The expected version name, code and channel of this build; an unknown meta-data key
        // gives null.
        assertEquals("1.0.0.1", AppInfoUtils.getVersionName());
        assertEquals(2, AppInfoUtils.getVersionCode());
        assertEquals("mi", AppInfoUtils.getChannle());
        assertNull(AppInfoUtils.getAppMetaData(app, "NO_SUCH_KEY"));
        // The device id is non-empty and the same on each call.
        assertFalse(AppInfoUtils.getDeviceId().isEmpty());
        assertEquals(AppInfoUtils.getDeviceId(), AppInfoUtils.getDeviceId());
    }

    @Test
    public void imageSizesFollowTheDensityAndShowSetsTheUri() {
        RuntimeEnvironment.setQualifiers("hdpi");
        // hdpi is 1.5 × density, so 3 dp is 4.5 px, rounded to 5.
        assertEquals(5, ImageLoadUtils.dip2px(3));
        RuntimeEnvironment.setQualifiers("xxhdpi");
        // xxhdpi is 3 × density, so 100 px is 33.3 dp, giving 33.
        assertEquals(33, ImageLoadUtils.px2dip(100));
        SimpleDraweeView picture = new SimpleDraweeView(app);
        ImageLoadUtils.show(picture, R.drawable.icon_shop);
        // show gives the view's controller a res:/ uri built from the drawable's id.
        assertTrue(picture.getController().toString().contains("uri=res:/" + R.drawable.icon_shop + ","));
    }
}
