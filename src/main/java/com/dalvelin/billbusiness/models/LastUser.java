/*
 * Maps a flat JSON object onto nine String fields via Gson's @SerializedName keys, each exposed
 * through a plain getter and setter. Gson assigns the fields reflectively, so the setters only
 * matter for code that builds or edits an instance by hand. Because every field is a String,
 * number-like keys such as id, user_id and country_id arrive as text, and any parsing falls to
 * callers.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class LastUser {

    /**
     * The JSON key, not the Java field name, decides the match: renaming mCountryId is harmless,
     * but changing the annotation string stops country_id from being read.
     */
    @SerializedName("country_id")
    private String mCountryId;
    @SerializedName("id")
    private String mId;
    @SerializedName("id_no")
    private String mIdNo;
    @SerializedName("mobile")
    private String mMobile;
    @SerializedName("name")
    private String mName;
    @SerializedName("photo")
    private String mPhoto;
    @SerializedName("re_email")
    private String mReEmail;
    @SerializedName("tel")
    private String mTel;
    @SerializedName("user_id")
    private String mUserId;

    public String getCountryId() {
        return mCountryId;
    }

    public void setCountryId(String countryId) {
        mCountryId = countryId;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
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

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getReEmail() {
        return mReEmail;
    }

    public void setReEmail(String reEmail) {
        mReEmail = reEmail;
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

}
