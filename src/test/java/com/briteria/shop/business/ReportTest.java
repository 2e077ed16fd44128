/*
 * Checks page-view reporting. Opening the login and register screens must each produce one report
 * with the expected fields, and starting fragments through UMengUtils must add a dot only for the
 * shop fragment.
 */
package com.briteria.shop.business;

import com.briteria.shop.R;
import com.briteria.shop.ShopTest;
import com.briteria.shop.business.main.PersionFragment;
import com.briteria.shop.business.main.ShopFragment;
import com.briteria.shop.business.user.LoginActivity;
import com.briteria.shop.business.user.RegisterActivity;
import com.briteria.shop.stub.ShopServer;
import com.briteria.shop.utils.UMengUtils;
import com.briteria.shop.dot.DotBean;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class ReportTest extends ShopTest {

    /**
     * Place ids of all reports ShopServer received, sorted as strings so that arrival order does
     * not matter: "16" sorts before "22" and "23".
     */
    private static List<String> placeids() {
        List<String> ids = new ArrayList<>();
        for (Map<String, String> report : ShopServer.reports()) {
            ids.add(report.get("placeid"));
        }
        ids.sort(null);
        return ids;
    }

    @Test
    public void pageViewsGoToUMengAndAsDots() {
        LoginActivity login = launch(LoginActivity.class);
        click(login, R.id.tv_new_register);
        next(RegisterActivity.class);
        waitFor("dots of both pages", () -> placeids().equals(Arrays.asList("22", "23")));
        Map<String, String> dot = ShopServer.reports().get(0);
        assertEquals("pvrecord", dot.get("_biz"));
        assertEquals("3", dot.get("mid"));
        assertEquals("2010", dot.get("appid"));
        assertEquals(DotBean.getDeviceId(), dot.get("did"));
        // Empty because each test starts with no stored login.
        assertEquals("", dot.get("userid"));

        // the goods tab counts as the shop page; the me tab sends no dot
        UMengUtils.onPageStart(new PersionFragment());
        UMengUtils.onPageStart(new ShopFragment());
        waitFor("goods tab dot", () -> placeids().contains("16"));
        // Waits a further 500 ms so that a late dot from PersionFragment would still show up in
        // the exact list below.
        settle();
        assertEquals(Arrays.asList("16", "22", "23"), placeids());
    }
}
