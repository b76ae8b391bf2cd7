// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry). The real SDK
// asks Baidu's location server; this one takes the device's last known location from
// android.location.LocationManager and its address from android.location.Geocoder.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Locates the device. start() looks up, on a background thread, the last known location of the GPS
 * provider, else of the network provider (see {@link LocationClientOption} for which are asked),
 * and hands a {@link BDLocation} to every registered listener on the main thread:
 * <ul>
 * <li>with a fix: locType {@link BDLocation#TypeGpsLocation} or {@link BDLocation#TypeNetWorkLocation}
 * by provider, latitude/longitude in the option's coorType; when the option asks for an address and
 * {@link Geocoder#isPresent()}, city = the address's locality (else admin area), addrStr = its first
 * address line, locationDescribe = its feature name (else thoroughfare). cityCode: Baidu's own city
 * codes cannot be had here, so it is the address's postal code when that is all digits, else "0":
 * always a number in a string;</li>
 * <li>without one (no provider has a last known location, or location permission is missing):
 * locType {@link BDLocation#TypeCriteriaException}.</li>
 * </ul>
 * With scanSpan &gt;= 1000 (or locationNotify and a GPS fix: every second) the lookup repeats until
 * stop(); otherwise one result ends the run and the next start() locates again. start() while running
 * does nothing. Call start/stop on the main thread.
 */
public final class LocationClient {

    private static final ExecutorService WORKER = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "LocationClient");
        t.setDaemon(true);
        return t;
    });

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<BDAbstractLocationListener> listeners = new CopyOnWriteArrayList<>();
    private LocationClientOption locOption = new LocationClientOption();
    private boolean started;
    /** Bumped by start() and stop(): results of an older run are dropped. */
    private int run;

    public LocationClient(Context context) {
        Context app = context.getApplicationContext();
        this.context = app != null ? app : context;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public LocationClientOption getLocOption() { return locOption; }

    public void setLocOption(LocationClientOption option) {
        if (option != null) locOption = option;
    }

    public void start() {
        if (started) return;
        started = true;
        locate(++run);
    }

    public void stop() {
        started = false;
        run++;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void locate(final int thisRun) {
        final LocationClientOption option = locOption;
        WORKER.execute(() -> {
            final BDLocation result = lookUp(option);
            mainHandler.post(() -> deliver(thisRun, option, result));
        });
    }

    private void deliver(int thisRun, LocationClientOption option, BDLocation result) {
        if (!started || thisRun != run) return;
        for (BDAbstractLocationListener l : listeners) {
            l.onReceiveLocation(result);
            if (!started || thisRun != run) return;   // a listener stopped the client
        }
        long interval = option.getScanSpan() >= 1000 ? option.getScanSpan()
                : (option.isLocationNotify() && result.getLocType() == BDLocation.TypeGpsLocation ? 1000 : 0);
        if (interval > 0) {
            mainHandler.postDelayed(() -> {
                if (started && thisRun == run) locate(thisRun);
            }, interval);
        } else {
            started = false;
        }
    }

    @SuppressWarnings("deprecation")
    private BDLocation lookUp(LocationClientOption option) {
        BDLocation result = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        LocationClientOption.LocationMode mode = option.getLocationMode();
        Location fix = null;
        if (option.isOpenGps() && mode != LocationClientOption.LocationMode.Battery_Saving) {
            fix = lastKnown(manager, LocationManager.GPS_PROVIDER, option);
            if (fix != null) result.setLocType(BDLocation.TypeGpsLocation);
        }
        if (fix == null && mode != LocationClientOption.LocationMode.Device_Sensors) {
            fix = lastKnown(manager, LocationManager.NETWORK_PROVIDER, option);
            if (fix != null) result.setLocType(BDLocation.TypeNetWorkLocation);
        }
        if (fix == null) {
            result.setLocType(BDLocation.TypeCriteriaException);
            return result;
        }
        double[] latLng = convert(fix.getLatitude(), fix.getLongitude(), option.getCoorType());
        result.setLatitude(latLng[0]);
        result.setLongitude(latLng[1]);
        result.setCityCode("0");
        if ((option.isNeedAddress() || option.isNeedLocationDescribe()) && Geocoder.isPresent()) {
            Address address = null;
            try {
                List<Address> found = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
                if (found != null && !found.isEmpty()) address = found.get(0);
            } catch (Exception e) {
                // no answer from the Geocoder: the fix goes out without an address
            }
            if (address != null && option.isNeedAddress()) {
                result.setCity(address.getLocality() != null ? address.getLocality() : address.getAdminArea());
                result.setAddrStr(address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0) : null);
                String postal = address.getPostalCode();
                if (postal != null && postal.matches("\\d{1,9}")) result.setCityCode(postal);
            }
            if (address != null && option.isNeedLocationDescribe()) {
                result.setLocationDescribe(address.getFeatureName() != null
                        ? address.getFeatureName() : address.getThoroughfare());
            }
        }
        return result;
    }

    @SuppressWarnings("deprecation")
    private static Location lastKnown(LocationManager manager, String provider, LocationClientOption option) {
        try {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && !option.isEnableSimulateGps() && location.isFromMockProvider()) return null;
            return location;
        } catch (SecurityException | IllegalArgumentException e) {
            return null;   // no permission, or no such provider on this device
        }
    }

    // WGS84 -> GCJ02 (China's offset) -> BD09 (Baidu's), as the coorType names; outside China the
    // device's WGS84 coordinates are kept.
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    static double[] convert(double lat, double lng, String coorType) {
        boolean gcj = "gcj02".equalsIgnoreCase(coorType);
        boolean bd = "bd09ll".equalsIgnoreCase(coorType);
        if ((!gcj && !bd) || lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new double[]{lat, lng};
        }
        double x = lng - 105.0, y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320.0 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        double gLat = lat + dLat * 180.0 / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        double gLng = lng + dLng * 180.0 / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        if (gcj) return new double[]{gLat, gLng};
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(gLng * gLng + gLat * gLat) + 0.00002 * Math.sin(gLat * xPi);
        double theta = Math.atan2(gLat, gLng) + 0.000003 * Math.cos(gLng * xPi);
        return new double[]{z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065};
    }
}
