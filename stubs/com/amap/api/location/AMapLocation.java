// Stand-in for the AMap location SDK (com.amap.api:location): a located position with its
// address names, as LocationFetcher reads it.
package com.amap.api.location;

public class AMapLocation {

    private final int errorCode;
    private final String province;
    private final String city;
    private final String district;
    private final double latitude;
    private final double longitude;

    public AMapLocation(int errorCode, String province, String city, String district, double latitude, double longitude) {
        this.errorCode = errorCode;
        this.province = province;
        this.city = city;
        this.district = district;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** 0 means located. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
