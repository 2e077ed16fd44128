// Stand-in for the Baidu location SDK's LocationClient (not served by any registry): a plain
// location service over the platform's LocationManager (and Geocoder for the address). start()
// delivers the last known fix, if any, and then the first fresh one, on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LocationClient {

    private static final int LOC_TYPE_GPS = 61;
    private static final int LOC_TYPE_NETWORK = 161;

    private final LocationManager locationManager;
    private final Geocoder geocoder;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final LocationListener platformListener = new LocationListener() {
        // Removing updates after the first fresh fix differs from the Baidu SDK, which keeps
        // locating at the option's scan span when one of 1000 ms or more is set.
        @Override
        public void onLocationChanged(Location location) {
            // one fresh fix per start()
            stop();
            deliver(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        geocoder = new Geocoder(context);
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDAbstractLocationListener listener) {
        listeners.remove(listener);
    }

    public LocationClientOption getLocOption() {
        return option;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /** Asks the enabled providers the mode allows; without the location permission nothing comes. */
    public void start() {
        if (started || locationManager == null) {
            return;
        }
        started = true;
        List<String> providers = new ArrayList<>();
        if (option.getLocationMode() != LocationClientOption.LocationMode.Battery_Saving) {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (option.getLocationMode() != LocationClientOption.LocationMode.Device_Sensors) {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        Location lastKnown = null;
        for (String provider : providers) {
            try {
                if (!locationManager.getAllProviders().contains(provider)
                        || !locationManager.isProviderEnabled(provider)) {
                    continue;
                }
                locationManager.requestLocationUpdates(provider, 1000L, 0f, platformListener, Looper.getMainLooper());
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (lastKnown == null || known.getTime() > lastKnown.getTime())) {
                    lastKnown = known;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no location permission, or the provider went away
            }
        }
        if (lastKnown != null) {
            final Location location = lastKnown;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (started) {
                        deliver(location);
                    }
                }
            });
        }
    }

    public void stop() {
        if (started) {
            started = false;
            locationManager.removeUpdates(platformListener);
        }
    }

    @SuppressWarnings("deprecation")
    private void deliver(Location location) {
        // Only the GPS or network type is ever set here, and the coordinates stay the platform's
        // WGS84 ones. The Baidu SDK converts to its GCJ-02 or BD-09 systems as the option asks,
        // and it also calls onReceiveLocation with error location types when locating fails.
        BDLocation result = new BDLocation(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                LocationManager.GPS_PROVIDER.equals(location.getProvider()) ? LOC_TYPE_GPS : LOC_TYPE_NETWORK);
        if (option.isNeedAddress() && Geocoder.isPresent()) {
            try {
                List<android.location.Address> found =
                        geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (found != null && !found.isEmpty()) {
                    android.location.Address a = found.get(0);
                    StringBuilder line = new StringBuilder();
                    for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                        line.append(i > 0 ? " " : "").append(a.getAddressLine(i));
                    }
                    result.setAddress(new Address(line.toString()), orEmpty(a.getCountryName()),
                            orEmpty(a.getAdminArea()), orEmpty(a.getLocality()), orEmpty(a.getSubLocality()),
                            orEmpty(a.getThoroughfare()));
                }
            } catch (IOException | IllegalArgumentException e) {
                // no geocoding service reachable: the address stays empty
            }
        }
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(result);
        }
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }
}
