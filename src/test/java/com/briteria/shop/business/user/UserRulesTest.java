/*
 * Checks the account rules. Registration and login refuse empty fields locally before any request
 * is sent, and they show the server's refusals. The phone check accepts only certain prefixes and
 * an exact length. UserManager keeps user, shop and barcode data in storage, so a fresh instance
 * reads them back. dropped resets the singleton, so each read after it comes from storage rather
 * than memory.
 */
package com.briteria.shop.business.user;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.bean.Shop;
import com.briteria.shop.bean.UserInfo;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.stub.ShopServer;
import com.briteria.shop.utils.UtilsKt;
import com.evleren.common.utils.CodeUtils;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class UserRulesTest extends ShopTest {

    @Test
    public void registerAndLoginRefusals() {
        RegisterActivity register = launch(RegisterActivity.class);
        type(register, R.id.et_code, CodeUtils.getInstance().getCode());
        click(register, R.id.btn_register);
        assertEquals("用户名不能为空", toast());
        type(register, R.id.et_name, "ann");
        click(register, R.id.btn_register);
        assertEquals("密码不能为空", toast());
        // Refused forms send nothing to the server.
        assertNull(ShopServer.lastRequest("user/reg.do"));
        type(register, R.id.et_passwd, "secret");
        click(register, R.id.btn_register);
        // With name, password and code filled in, registration succeeds and moves on to the login
        // screen.
        next(LoginActivity.class);

        RegisterActivity again = launch(RegisterActivity.class);
        type(again, R.id.et_name, "ann");
        type(again, R.id.et_passwd, "other");
        type(again, R.id.et_code, CodeUtils.getInstance().getCode());
        click(again, R.id.btn_register);
        // A second registration with a taken name is refused by the server; the message is shown
        // and the screen stays open.
        waitFor("the refusal", () -> "the name ann is taken".equals(toast()));
        assertFalse(again.isFinishing());

        LoginActivity login = launch(LoginActivity.class);
        type(login, R.id.et_name, "ann");
        click(login, R.id.btn_login);
        assertEquals("密码不能为空", toast());
        type(login, R.id.et_passwd, "other");
        click(login, R.id.btn_login);
        waitFor("the refusal", () -> "wrong name or password".equals(toast()));
        assertFalse(login.isFinishing());
        // A failed login leaves no logged-in user.
        assertFalse(UserManager.Companion.getInstance().isLogin());
    }

    @Test
    public void mobileNumbers() {
        // Accepted: 11 digits starting with 130, 159, 180 or 199.
        for (String good : new String[]{"13012345678", "15912345678", "18012345678", "19912345678"}) {
            assertTrue(good, UtilsKt.isMobiPhoneNum(good));
        }
        // Refused: the prefixes 147 and 170, 10 or 12 digits, a letter, and the empty string.
        for (String bad : new String[]{"14712345678", "17012345678", "1301234567", "130123456789", "1301234567a", ""}) {
            assertFalse(bad, UtilsKt.isMobiPhoneNum(bad));
        }
    }

    @Test
    public void userManagerKeepsItsDataOnDisk() throws Exception {
        UserManager manager = UserManager.Companion.getInstance();
        assertEquals("", manager.getToken());
        assertEquals("", manager.getShopId());
        manager.saveUser(new UserInfo("ann", "pw", "7", ""));
        // Without a token the user does not count as logged in.
        assertFalse(manager.isLogin());
        manager.saveUser(new UserInfo("ann", "pw", "7", "tok"));
        manager.saveShop(new Shop("小店", "13800000000", "9", "一路1号"));
        manager.saveBarcode("1001");
        // The empty barcode leaves the saved 1001 in place, as the reload below shows.
        manager.saveBarcode("");

        manager = dropped();
        assertTrue(manager.isLogin());
        assertEquals("tok", manager.getToken());
        assertEquals("7", manager.getUserId());
        assertEquals("9", manager.getShopId());
        assertEquals("1001", manager.getBarcode());
        // Deleting a barcode that is not saved changes nothing.
        manager.deleteBarcode("1002");
        assertEquals("1001", dropped().getBarcode());
        manager = dropped();
        // The fresh instance reads its barcode before deleting the matching one; the next fresh
        // instance then finds none.
        manager.getBarcode();
        manager.deleteBarcode("1001");
        assertNull(dropped().getBarcode());

        // cleanAll wipes the user and the shop, and the shop id goes back to the empty string.
        dropped().cleanAll();
        manager = dropped();
        assertNull(manager.getUserInfo());
        assertNull(manager.getShopInfo());
        assertEquals("", manager.getShopId());
    }

    /** The manager as the next start of the app finds it. */
    private static UserManager dropped() throws Exception {
        // Clearing the static INSTANCE through reflection makes getInstance build a new manager,
        // which can only know what it reads back from storage.
        setStaticField(UserManager.class, "INSTANCE", null);
        return UserManager.Companion.getInstance();
    }
}
