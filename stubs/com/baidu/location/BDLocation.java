// Stand-in for the Baidu location SDK (com.baidu.location, not served by any registry): one location
// result as LocationClient fills it from the device's LocationManager and Geocoder.
package com.baidu.location;

/**
 * A location result. {@link #getLocType()} tells how it was got: {@link #TypeGpsLocation} or
 * {@link #TypeNetWorkLocation} for a fix from that provider, {@link #TypeCriteriaException} when the
 * device had no location to give. {@link #TypeOffLineLocation} and {@link #TypeServerError} are the
 * SDK's other codes; this stand-in never produces them.
 */
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeOffLineLocation = 66;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    private int locType = TypeCriteriaException;
    private double latitude;
    private double longitude;
    private String addrStr;
    private String locationDescribe;
    private String city;
    private String cityCode;

    public int getLocType() { return locType; }
    public void setLocType(int locType) { this.locType = locType; }

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }

    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }

    /** The address line, or null when no address was asked for or the Geocoder had none. */
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }

    /** A short description of the place (the Geocoder's feature name, else its street). */
    public String getLocationDescribe() { return locationDescribe; }
    public void setLocationDescribe(String locationDescribe) { this.locationDescribe = locationDescribe; }

    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }

    /** Always a number in a string (see LocationClient for what it holds here). */
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }

    @Override
    public String toString() {
        return "BDLocation{locType=" + locType + ", latitude=" + latitude + ", longitude=" + longitude
                + ", addrStr=" + addrStr + ", locationDescribe=" + locationDescribe + ", city=" + city
                + ", cityCode=" + cityCode + "}";
    }
}
