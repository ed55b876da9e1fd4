// Stand-in for the Baidu location SDK's BDLocation: one location answer (its type says whether there is a fix).
package com.baidu.location;

public class BDLocation {

    /** A fix from GPS. */
    public static final int TypeGpsLocation = 61;
    /** No fix could be made. */
    public static final int TypeCriteriaException = 62;
    /** A fix from the network. */
    public static final int TypeNetWorkLocation = 161;

    private final int locType;
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;

    public BDLocation(int locType, double latitude, double longitude, String province, String city) {
        this.locType = locType;
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = province;
        this.city = city;
    }

    public int getLocType() {
        return locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** The province, or null without a fix. */
    public String getProvince() {
        return province;
    }

    /** The city, or null without a fix. */
    public String getCity() {
        return city;
    }
}
