/*
 * Gson target for the top-level JSON response of an IP geolocation lookup; each snake_case key
 * maps to a field through @SerializedName. Nested objects become Connection, Currency, Location
 * and TimeZone instances, so callers reach details by chaining getters such as
 * getConnection().getIsp(). Every field is a boxed or reference type, so a key missing from the
 * JSON leaves its field null rather than a default such as 0 or false, and callers must check
 * before unboxing.
 */
package com.dalvelin.billbusiness.models.ip_models;

import com.google.gson.annotations.SerializedName;

public class IpStack {

    @SerializedName("city")
    private String mCity;
    @SerializedName("connection")
    private Connection mConnection;
    @SerializedName("continent_code")
    private String mContinentCode;
    @SerializedName("continent_name")
    private String mContinentName;
    @SerializedName("country_code")
    private String mCountryCode;
    @SerializedName("country_name")
    private String mCountryName;
    @SerializedName("currency")
    private Currency mCurrency;
    @SerializedName("ip")
    private String mIp;
    /**
     * Latitude and longitude are boxed Doubles, so a lookup without coordinates yields null, and
     * unboxing that into a double throws NullPointerException.
     */
    @SerializedName("latitude")
    private Double mLatitude;
    @SerializedName("location")
    private Location mLocation;
    @SerializedName("longitude")
    private Double mLongitude;
    @SerializedName("region_code")
    private String mRegionCode;
    @SerializedName("region_name")
    private String mRegionName;
    /**
     * Resolves to this package's own TimeZone model, not java.util.TimeZone, because the
     * same-package class takes precedence and java.util is not imported.
     */
    @SerializedName("time_zone")
    private TimeZone mTimeZone;
    @SerializedName("type")
    private String mType;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON value: a string stays a
     * String, a number becomes a Double, and null stays null; check the type before casting.
     */
    @SerializedName("zip")
    private Object mZip;

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    public Connection getConnection() {
        return mConnection;
    }

    public void setConnection(Connection connection) {
        mConnection = connection;
    }

    public String getContinentCode() {
        return mContinentCode;
    }

    public void setContinentCode(String continentCode) {
        mContinentCode = continentCode;
    }

    public String getContinentName() {
        return mContinentName;
    }

    public void setContinentName(String continentName) {
        mContinentName = continentName;
    }

    public String getCountryCode() {
        return mCountryCode;
    }

    public void setCountryCode(String countryCode) {
        mCountryCode = countryCode;
    }

    public String getCountryName() {
        return mCountryName;
    }

    public void setCountryName(String countryName) {
        mCountryName = countryName;
    }

    public Currency getCurrency() {
        return mCurrency;
    }

    public void setCurrency(Currency currency) {
        mCurrency = currency;
    }

    public String getIp() {
        return mIp;
    }

    public void setIp(String ip) {
        mIp = ip;
    }

    public Double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(Double latitude) {
        mLatitude = latitude;
    }

    public Location getLocation() {
        return mLocation;
    }

    public void setLocation(Location location) {
        mLocation = location;
    }

    public Double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(Double longitude) {
        mLongitude = longitude;
    }

    public String getRegionCode() {
        return mRegionCode;
    }

    public void setRegionCode(String regionCode) {
        mRegionCode = regionCode;
    }

    public String getRegionName() {
        return mRegionName;
    }

    public void setRegionName(String regionName) {
        mRegionName = regionName;
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(TimeZone timeZone) {
        mTimeZone = timeZone;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public Object getZip() {
        return mZip;
    }

    public void setZip(Object zip) {
        mZip = zip;
    }

}
