/*
 * Checks how form posts are signed and which headers they carry. The test registers a user
 * directly through HttpPresenter and logs in through the screen. It then inspects the login post
 * and the shop request that MainActivity sends next.
 */
package com.evleren.common.http;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.UserInfo;
import com.briteria.shop.business.main.MainActivity;
import com.briteria.shop.business.user.LoginActivity;
import com.briteria.shop.http.HttpPresenter;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.stub.ShopServer;
import com.evleren.common.http.utils.subscribers.SubscriberListener;
import com.evleren.common.utils.AppInfoUtils;
import com.evleren.common.utils.EncodeUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SignedRequestTest extends ShopTest {

    @Test
    public void formPostsAreSignedAndCarryTheAppHeaders() {
        // The password holds "=" and "&", so the sign check below shows that it goes in unescaped.
        HttpPresenter.getInstance().reg(new UserInfo("bob", "pw=1&2", "", ""), new SubscriberListener<>());
        waitFor("registered", () -> ShopServer.lastRequest("user/reg.do") != null);
        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_name, "bob");
        type(login, R.id.et_passwd, "pw=1&2");
        click(login, R.id.btn_login);
        waitFor("logged in", login::isFinishing);

        ShopServer.Request post = ShopServer.lastRequest("user/login.do");
        String time = post.field("_expiretime");
        // The expiry field holds the current time in epoch millis, within one minute.
        assertTrue(time, Math.abs(System.currentTimeMillis() - Long.parseLong(time)) < 60000);
        // The sign is the MD5 of the key followed by the fields sorted by name ("_" sorts before
        // letters), each written as name=value and joined by "&".
        assertEquals(EncodeUtils.md5("YOUR_SIGN_KEY&_expiretime=" + time + "&name=bob&psw=pw=1&2"), post.field("sign"));

        next(MainActivity.class);
        waitFor("shop request", () -> ShopServer.lastRequest("shop/get.do") != null);
        ShopServer.Request shops = ShopServer.lastRequest("shop/get.do");
        UserManager user = UserManager.Companion.getInstance();
        // ShopServer.sign recomputes the sign over the fields received, so the shop request's own
        // fields are covered as well.
        assertEquals(ShopServer.sign(shops.fields), shops.field("sign"));
        assertEquals(user.getUserId(), shops.field("userid"));
        // The user id is sent both as a field and as a header, alongside the token, name, app id,
        // channel, device id and version.
        assertEquals(user.getUserId(), shops.header("userid"));
        assertEquals(user.getToken(), shops.header("token"));
        assertEquals("bob", shops.header("name"));
        assertEquals("2010", shops.header("appid"));
        assertEquals("mi", shops.header("channel"));
        assertEquals(AppInfoUtils.getDeviceId(), shops.header("did"));
        assertEquals("1.0.0.1", shops.header("version"));
    }
}
