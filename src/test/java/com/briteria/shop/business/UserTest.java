/*
 * Tests the user flow end to end. Application start-up must install the crash handler and
 * initialise Fresco and UMeng, and a start with no stored login must route to the login screen. A
 * new user then registers with the captcha and logs in to reach the main screen.
 */
package com.briteria.shop.business;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.business.main.MainActivity;
import com.briteria.shop.business.user.LoginActivity;
import com.briteria.shop.business.user.RegisterActivity;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.stub.ShopServer;
import com.evleren.common.log.CrashHandler;
import com.evleren.common.utils.CodeUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

public class UserTest extends ShopTest {

    @Test
    public void startRoutesByStoredLogin() {
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
        assertTrue(Fresco.hasBeenInitialized());
        assertTrue(UMConfigure.getInitStatus());
        launch(WelcomeActivity.class);
        // Each test starts without a stored login, so the welcome screen must lead to login.
        next(LoginActivity.class);
    }

    @Test
    public void registerThenLogIn() {
        RegisterActivity register = launch(RegisterActivity.class);
        // RegisterActivity has already drawn a captcha; tapping the image draws a new one, which
        // matches the old one only with a chance of 1 in 62^4, about 1 in 14.8 million.
        String first = CodeUtils.getInstance().getCode();
        click(register, R.id.iv_code);
        String code = CodeUtils.getInstance().getCode();
        assertNotEquals(first + " again", first, code);
        type(register, R.id.et_name, "ann");
        type(register, R.id.et_passwd, "secret");
        type(register, R.id.et_code, code + "x");
        click(register, R.id.btn_register);
        assertEquals("验证码输入错误", toast());
        // The form accepts the code in lower case.
        type(register, R.id.et_code, code.toLowerCase());
        click(register, R.id.btn_register);
        waitFor("registered", register::isFinishing);
        LoginActivity login = next(LoginActivity.class);

        click(login, R.id.btn_login);
        assertEquals("用户名不能为空", toast());
        type(login, R.id.et_name, "ann");
        type(login, R.id.et_passwd, "secret");
        ((EditText) login.findViewById(R.id.et_passwd)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        // Pressing done on the password field, not the login button, submitted the form; wait for
        // the login screen to finish.
        waitFor("main screen", login::isFinishing);
        assertTrue(UserManager.Companion.getInstance().isLogin());
        assertEquals(ShopServer.lastRequest("user/login.do").field("name"), "ann");
        next(MainActivity.class);
    }
}
