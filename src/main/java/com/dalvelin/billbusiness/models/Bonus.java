/*
 * Gson model of a bonus record whose fields come from short JSON keys such as "bal", "imge" and
 * "tag". Each value is kept as a String with a plain getter and setter and no validation.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class Bonus {

    /**
     * Held as text, so any numeric use needs parsing by the caller.
     */
    @SerializedName("bal")
    private String mBal;
    @SerializedName("currency")
    private String mCurrency;
    @SerializedName("date")
    private String mDate;
    /**
     * from and to are raw strings; no format or relation between them is enforced here.
     */
    @SerializedName("from")
    private String mFrom;
    @SerializedName("id")
    private String mId;
    @SerializedName("imge")
    private String mImge;
    @SerializedName("note")
    private String mNote;
    @SerializedName("tag")
    private String mTag;
    @SerializedName("to")
    private String mTo;
    @SerializedName("type")
    private String mType;
    @SerializedName("user_id")
    private String mUserId;

    public String getBal() {
        return mBal;
    }

    public void setBal(String bal) {
        mBal = bal;
    }

    public String getCurrency() {
        return mCurrency;
    }

    public void setCurrency(String currency) {
        mCurrency = currency;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getFrom() {
        return mFrom;
    }

    public void setFrom(String from) {
        mFrom = from;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getImge() {
        return mImge;
    }

    public void setImge(String imge) {
        mImge = imge;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public String getTag() {
        return mTag;
    }

    public void setTag(String tag) {
        mTag = tag;
    }

    public String getTo() {
        return mTo;
    }

    public void setTo(String to) {
        mTo = to;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

}
