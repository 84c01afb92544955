/*
 * Maps a flat JSON object of sixteen keys onto fields via Gson's @SerializedName, mixing String
 * fields with four primitive ints, each with a plain getter and setter. Gson fills the fields by
 * reflection, bypassing the setters. A missing String key leaves null, while a missing int key
 * leaves 0. No method derives one field from another, so pairs such as status and statusText, or
 * virfyInt and virfystr, stay consistent only through whatever fills them.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class User {

    /**
     * Primitive int, so an absent BioMetricAuthenticator key decodes to 0, which cannot be told
     * apart from an explicit 0 in the JSON.
     */
    @SerializedName("BioMetricAuthenticator")
    private int mBioMetricAuthenticator;
    @SerializedName("email")
    private String mEmail;
    @SerializedName("id_no")
    private String mIdNo;
    @SerializedName("mobile")
    private String mMobile;
    @SerializedName("name")
    private String mName;
    @SerializedName("notification")
    private String mNotification;
    /**
     * As with the other int fields, Gson expects a numeric value here, and a non-numeric string
     * for notificationStatus makes decoding fail with an exception.
     */
    @SerializedName("notificationStatus")
    private int mNotificationStatus;
    @SerializedName("password")
    private String mPassword;
    @SerializedName("photo")
    private String mPhoto;
    @SerializedName("status")
    private int mStatus;
    @SerializedName("statusText")
    private String mStatusText;
    @SerializedName("tel")
    private String mTel;
    @SerializedName("user_id")
    private String mUserId;
    /**
     * virfyInt and virfystr are separate keys with no link in code, so setting one leaves the
     * other unchanged.
     */
    @SerializedName("virfyInt")
    private int mVirfyInt;
    @SerializedName("virfystr")
    private String mVirfystr;
    /**
     * Unlike the other fields, this one has no m prefix, so its setter assigns through this
     * because the parameter of the same name shadows it.
     */
    @SerializedName("userType")
    private String userType;

    public int getBioMetricAuthenticator() {
        return mBioMetricAuthenticator;
    }

    public void setBioMetricAuthenticator(int bioMetricAuthenticator) {
        mBioMetricAuthenticator = bioMetricAuthenticator;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getIdNo() {
        return mIdNo;
    }

    public void setIdNo(String idNo) {
        mIdNo = idNo;
    }

    public String getMobile() {
        return mMobile;
    }

    public void setMobile(String mobile) {
        mMobile = mobile;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getNotification() {
        return mNotification;
    }

    public void setNotification(String notification) {
        mNotification = notification;
    }

    public int getNotificationStatus() {
        return mNotificationStatus;
    }

    public void setNotificationStatus(int notificationStatus) {
        mNotificationStatus = notificationStatus;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int status) {
        mStatus = status;
    }

    public String getStatusText() {
        return mStatusText;
    }

    public void setStatusText(String statusText) {
        mStatusText = statusText;
    }

    public String getTel() {
        return mTel;
    }

    public void setTel(String tel) {
        mTel = tel;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public int getVirfyInt() {
        return mVirfyInt;
    }

    public void setVirfyInt(int virfyInt) {
        mVirfyInt = virfyInt;
    }

    public String getVirfystr() {
        return mVirfystr;
    }

    public void setVirfystr(String virfystr) {
        mVirfystr = virfystr;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }
}
