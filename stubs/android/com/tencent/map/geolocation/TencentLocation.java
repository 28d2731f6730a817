/* Stand-in for the com.tencent.map.geolocation library (not served here): one location as
 * TencentLocationManager reports it: the platform's coordinates (WGS-84, as
 * android.location gives them) and address parts from android.location.Geocoder. Parts the
 * geocoder does not give are empty strings. */
package com.tencent.map.geolocation;

public class TencentLocation {
    private final double latitude;
    private final double longitude;
    private final String province;
    private final String city;
    private final String district;
    private final String village;
    private final String street;
    private final String streetNo;
    private final String name;
    private final String address;
    private final String provider;
    private final long time;

    TencentLocation(double latitude, double longitude, String province, String city,
                    String district, String village, String street, String streetNo,
                    String name, String address, String provider, long time) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.province = orEmpty(province);
        this.city = orEmpty(city);
        this.district = orEmpty(district);
        this.village = orEmpty(village);
        this.street = orEmpty(street);
        this.streetNo = orEmpty(streetNo);
        this.name = orEmpty(name);
        this.address = orEmpty(address);
        this.provider = orEmpty(provider);
        this.time = time;
    }

    private static String orEmpty(String s) {
        return s == null ? "" : s;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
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

    public String getVillage() {
        return village;
    }

    public String getStreet() {
        return street;
    }

    public String getStreetNo() {
        return streetNo;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TencentLocation{" + latitude + "," + longitude + " " + address
                + " (" + provider + ", " + time + ")}";
    }
}
