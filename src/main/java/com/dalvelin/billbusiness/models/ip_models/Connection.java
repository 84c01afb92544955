/*
 * Holds the autonomous system number and provider name that Gson reads from the "connection"
 * object inside an IpStack response.
 */
package com.dalvelin.billbusiness.models.ip_models;

import com.google.gson.annotations.SerializedName;

public class Connection {


    @SerializedName("asn")
    private Long mAsn;
    @SerializedName("isp")
    private String mIsp;

    public Long getAsn() {
        return mAsn;
    }

    public void setAsn(Long asn) {
        mAsn = asn;
    }

    public String getIsp() {
        return mIsp;
    }

    public void setIsp(String isp) {
        mIsp = isp;
    }

}
