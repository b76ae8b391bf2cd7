// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): the options
// a LocationClient runs with. Written in Java so that both the setter calls and the Kotlin property
// forms the callers use (option.scanSpan = .., option.isOpenGps = .., option.isNeedAddress = ..) compile.
package com.baidu.location;

/**
 * Options read by {@link LocationClient#start()}:
 * <ul>
 * <li>locationMode: Hight_Accuracy asks the GPS then the network provider, Device_Sensors only the
 * GPS, Battery_Saving only the network provider; openGps=false leaves the GPS out in any mode;</li>
 * <li>coorType: "bd09ll" or "gcj02" converts the device's WGS84 fix into that system, anything else
 * ("wgs84") keeps it;</li>
 * <li>scanSpan: at 1000 ms or more the client repeats every scanSpan ms until stop(), below that it
 * locates once per start(); locationNotify: with a GPS fix, repeat every second even when scanSpan
 * is below 1000;</li>
 * <li>needAddress / needLocationDescribe: ask the Geocoder for the address line and city / the place
 * description;</li>
 * <li>enableSimulateGps=false drops fixes from a mock provider.</li>
 * </ul>
 * ignoreKillProcess, ignoreCacheException and wifiCacheTimeOut concern the SDK's own location
 * service process and caches, which this stand-in does not have: setting them changes nothing.
 */
public class LocationClientOption {

    public enum LocationMode { Hight_Accuracy, Battery_Saving, Device_Sensors }

    private LocationMode locationMode = LocationMode.Hight_Accuracy;
    private String coorType = "gcj02";
    private int scanSpan = 0;
    private boolean openGps = false;
    private boolean locationNotify = false;
    private boolean enableSimulateGps = false;
    private boolean needAddress = false;
    private boolean needLocationDescribe = false;

    public LocationMode getLocationMode() { return locationMode; }
    public void setLocationMode(LocationMode mode) { this.locationMode = mode; }

    public String getCoorType() { return coorType; }
    public void setCoorType(String coorType) { this.coorType = coorType; }

    public int getScanSpan() { return scanSpan; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }

    public boolean isOpenGps() { return openGps; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }

    public boolean isLocationNotify() { return locationNotify; }
    public void setLocationNotify(boolean locationNotify) { this.locationNotify = locationNotify; }

    // The SDK's location service process and caches do not exist here: these three change nothing.
    public void setIgnoreKillProcess(boolean ignoreKillProcess) { }
    /** Capitalised as in the SDK. */
    public void SetIgnoreCacheException(boolean ignore) { }
    public void setWifiCacheTimeOut(int millis) { }

    public boolean isEnableSimulateGps() { return enableSimulateGps; }
    public void setEnableSimulateGps(boolean enable) { this.enableSimulateGps = enable; }

    public boolean isNeedAddress() { return needAddress; }
    public void setNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }

    public boolean isNeedLocationDescribe() { return needLocationDescribe; }
    public void setIsNeedLocationDescribe(boolean need) { this.needLocationDescribe = need; }
}
