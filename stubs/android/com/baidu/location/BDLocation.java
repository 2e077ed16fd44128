// Stand-in for the Baidu location SDK's BDLocation (not served by any registry): one fix from the
// platform's LocationManager, with the address from the platform Geocoder when asked for.
package com.baidu.location;

public class BDLocation {

    private final double latitude;
    private final double longitude;
    private final float radius;
    private final int locType;
    private Address address = new Address("");
    private String country = "";
    private String province = "";
    private String city = "";
    private String district = "";
    private String street = "";

    BDLocation(double latitude, double longitude, float radius, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
        this.locType = locType;
    }

    void setAddress(Address address, String country, String province, String city, String district,
            String street) {
        this.address = address;
        this.country = country;
        this.province = province;
        this.city = city;
        this.district = district;
        this.street = street;
    }

    public Address getAddress() {
        return address;
    }

    public String getCountry() {
        return country;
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

    public String getStreet() {
        return street;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /** Accuracy radius in meters. */
    public float getRadius() {
        return radius;
    }

    /** The platform gives WGS84 coordinates. */
    public String getCoorType() {
        return "wgs84";
    }

    public int getLocType() {
        return locType;
    }
}
