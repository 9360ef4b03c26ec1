// Stand-in for the Baidu location SDK's BDLocation (not served here): a fix built by the
// LocationClient stand-in from Android's last known location.
package com.baidu.location;

public class BDLocation {

    private double latitude;

    private double longitude;

    private String addrStr;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /** The street address, or null when none was asked for or none is known. */
    public String getAddrStr() {
        return addrStr;
    }

    public void setAddrStr(String addrStr) {
        this.addrStr = addrStr;
    }
}
