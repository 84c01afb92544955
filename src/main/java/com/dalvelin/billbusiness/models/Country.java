/*
 * Gson model of one country entry, as stored in the cached "countries" list. RegisterFragment
 * matches its code against the IP lookup, sends its id as country_id, shows code_num, and loads
 * flag into the flag view. It also parses mobile_digits_no as an int to limit the mobile length.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class Country {

    @SerializedName("caption")
    private String mCaption;
    /**
     * Compared with equals against the looked-up country code, so case and spacing must match
     * exactly.
     */
    @SerializedName("code")
    private String mCode;
    @SerializedName("code_num")
    private String mCodeNum;
    @SerializedName("flag")
    private String mFlag;
    @SerializedName("id")
    private String mId;
    /**
     * Held as a String although setCountry parses it with Integer.parseInt, so a non-numeric value
     * fails there, not here.
     */
    @SerializedName("mobile_digits_no")
    private String mMobileDigitsNo;
    @SerializedName("name")
    private String mName;

    public String getCaption() {
        return mCaption;
    }

    public void setCaption(String caption) {
        mCaption = caption;
    }

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getCodeNum() {
        return mCodeNum;
    }

    public void setCodeNum(String codeNum) {
        mCodeNum = codeNum;
    }

    public String getFlag() {
        return mFlag;
    }

    public void setFlag(String flag) {
        mFlag = flag;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getMobileDigitsNo() {
        return mMobileDigitsNo;
    }

    public void setMobileDigitsNo(String mobileDigitsNo) {
        mMobileDigitsNo = mobileDigitsNo;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

}
