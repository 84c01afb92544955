/*
 * Maps a flat JSON object onto ten String fields through Gson's @SerializedName keys, with one
 * getter and setter each and no logic between them. Gson writes the fields by reflection, skipping
 * the setters, and leaves the field for any missing key null. Identifier-like values (id, user_id,
 * service_co_id, service_main_id) and status are all held as text, so comparing them needs equals
 * rather than numeric checks.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class MyService {

    @SerializedName("date")
    private String mDate;
    @SerializedName("id")
    private String mId;
    @SerializedName("image")
    private String mImage;
    /**
     * Gson reads only the exact key serive_name, and the field and accessors keep the same form;
     * any other key carrying this value would be ignored, leaving null.
     */
    @SerializedName("serive_name")
    private String mSeriveName;
    @SerializedName("service_co")
    private String mServiceCo;
    @SerializedName("service_co_id")
    private String mServiceCoId;
    @SerializedName("service_desc")
    private String mServiceDesc;
    @SerializedName("service_main_id")
    private String mServiceMainId;
    /**
     * Status is a String here, while the status in User is an int, so comparing the two needs a
     * conversion first.
     */
    @SerializedName("status")
    private String mStatus;
    @SerializedName("user_id")
    private String mUserId;

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getSeriveName() {
        return mSeriveName;
    }

    public void setSeriveName(String seriveName) {
        mSeriveName = seriveName;
    }

    public String getServiceCo() {
        return mServiceCo;
    }

    public void setServiceCo(String serviceCo) {
        mServiceCo = serviceCo;
    }

    public String getServiceCoId() {
        return mServiceCoId;
    }

    public void setServiceCoId(String serviceCoId) {
        mServiceCoId = serviceCoId;
    }

    public String getServiceDesc() {
        return mServiceDesc;
    }

    public void setServiceDesc(String serviceDesc) {
        mServiceDesc = serviceDesc;
    }

    public String getServiceMainId() {
        return mServiceMainId;
    }

    public void setServiceMainId(String serviceMainId) {
        mServiceMainId = serviceMainId;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

}
