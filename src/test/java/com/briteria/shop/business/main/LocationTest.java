/*
 * Checks how a location fix travels from the platform location service into the stored user data
 * and into outgoing request headers, using Robolectric shadows for permissions, the location
 * manager and the geocoder. The first test makes the location client's geocoder return one fixed
 * address line and simulates a GPS fix. It then waits until UserManager holds the coordinates and
 * that address, and runs the UpdateService that MainActivity started. Finally it checks that the
 * version-check request carries latitude, longitude and the URL-encoded address as headers. The
 * second test feeds one fix before launch and another after, and expects only the first to be
 * kept.
 */
package com.briteria.shop.business.main;

import android.Manifest;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.baidu.location.LocationClient;
import com.briteria.shop.ShopTest;
import com.briteria.shop.manager.UserManager;
import com.briteria.shop.service.UpdateService;
import com.briteria.shop.stub.ShopServer;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends ShopTest {

    @Test
    public void aFixIsStoredAndSentWithRequests() throws Exception {
        // Granted before MainActivity is launched, so any permission check the activity or its
        // location client makes at start already sees both.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        MainActivity main = launch(MainActivity.class);
        // the host's geocoder answers for the location client's
        Field geocoder = LocationClient.class.getDeclaredField("geocoder");
        // The field is read through reflection, so access checks are switched off before get is
        // called.
        geocoder.setAccessible(true);
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "上海市黄浦区人民大道200号");
        // The shadow geocoder now answers every reverse lookup with this one-element list,
        // whatever the coordinates, so the stored address is known in advance.
        shadowOf((Geocoder) geocoder.get(main.viewModel.getMLocationClient())).setFromLocation(Collections.singletonList(address));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        // The shadow location manager hands this fix to the listeners registered with it, as a
        // real provider update would.
        shadowOf(manager).simulateLocation(fix);
        // A latitude of 0 is treated as no fix yet, so this polls until the client's callback has
        // saved the coordinates.
        waitFor("fix stored", () -> UserManager.Companion.getInstance().getLatitude() != 0);
        UserManager user = UserManager.Companion.getInstance();
        assertEquals(31.2304, user.getLatitude(), 1e-9);
        assertEquals(121.4737, user.getLongitude(), 1e-9);
        assertEquals("上海市黄浦区人民大道200号", user.getAddress());

        // the version check MainActivity started goes out now, with the fix in its headers
        Robolectric.buildService(UpdateService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // Robolectric does not run started services on its own, so the intent MainActivity passed
        // to startService is built into the service and given a start command here.
        waitFor("version check", () -> ShopServer.lastRequest("system/checkversion.do") != null);
        ShopServer.Request check = ShopServer.lastRequest("system/checkversion.do");
        // Header values are the decimal text of the stored doubles, for example 31.2304 becomes
        // "31.2304".
        assertEquals("31.2304", check.header("latitude"));
        assertEquals("121.4737", check.header("longitude"));
        // The address is compared with its UTF-8 URL-encoded form, so the non-ASCII text goes out
        // percent-encoded.
        assertEquals(java.net.URLEncoder.encode("上海市黄浦区人民大道200号", "UTF-8"), check.header("address"));
    }

    @Test
    public void theFirstFixStopsTheLocationClient() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Simulated before launch, so this fix is already the manager's last known location when
        // the client starts.
        shadowOf(manager).simulateLocation(fix(31.2304));
        launch(MainActivity.class);
        waitFor("the known fix stored", () -> UserManager.Companion.getInstance().getLatitude() != 0);
        // A second fix with a different latitude arrives after the first one was stored.
        shadowOf(manager).simulateLocation(fix(39.9042));
        settle();
        // The first latitude is still held after the second fix, so later fixes are not stored.
        assertEquals(31.2304, UserManager.Companion.getInstance().getLatitude(), 1e-9);
    }

    /**
     * Builds a GPS fix at the given latitude with a fixed longitude, stamped with the current time
     * instead of the default time of 0.
     */
    private static Location fix(double latitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(121.4737);
        fix.setTime(System.currentTimeMillis());
        return fix;
    }
}
