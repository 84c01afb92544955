/*
 * Gson model of one account activity entry: amount, type and date, the currency by id, Arabic and
 * English name and symbol, the other party's id and name, a note, a photo and a status. Each field
 * is mapped from its JSON key by @SerializedName. All fields are Strings with plain accessors and
 * no checks, so a key absent from the JSON leaves its field null.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class AccountMovement {

    /**
     * The amount is kept as text, so its format and sign are exactly as sent.
     */
    @SerializedName("activity_amount")
    private String mActivityAmount;
    @SerializedName("activity_currency_id")
    private String mActivityCurrencyId;
    @SerializedName("activity_date")
    private String mActivityDate;
    @SerializedName("activity_type")
    private String mActivityType;
    /**
     * Both language names are held; choosing one for display is left to callers.
     */
    @SerializedName("currency_name_ar")
    private String mCurrencyNameAr;
    @SerializedName("currency_name_en")
    private String mCurrencyNameEn;
    @SerializedName("currency_symbol")
    private String mCurrencySymbol;
    /**
     * from_id and from_name arrive as separate keys, and the class does not check that they agree.
     */
    @SerializedName("from_id")
    private String mFromId;
    @SerializedName("from_name")
    private String mFromName;
    @SerializedName("id")
    private String mId;
    @SerializedName("note")
    private String mNote;
    /**
     * photo holds whatever string the server sends; nothing here loads or validates it.
     */
    @SerializedName("photo")
    private String mPhoto;
    @SerializedName("status")
    private String mStatus;
    /**
     * user_account_id and user_id are distinct keys, so a movement carries both an account id and
     * a user id.
     */
    @SerializedName("user_account_id")
    private String mUserAccountId;
    @SerializedName("user_id")
    private String mUserId;

    public String getActivityAmount() {
        return mActivityAmount;
    }

    public void setActivityAmount(String activityAmount) {
        mActivityAmount = activityAmount;
    }

    public String getActivityCurrencyId() {
        return mActivityCurrencyId;
    }

    public void setActivityCurrencyId(String activityCurrencyId) {
        mActivityCurrencyId = activityCurrencyId;
    }

    public String getActivityDate() {
        return mActivityDate;
    }

    public void setActivityDate(String activityDate) {
        mActivityDate = activityDate;
    }

    public String getActivityType() {
        return mActivityType;
    }

    public void setActivityType(String activityType) {
        mActivityType = activityType;
    }

    public String getCurrencyNameAr() {
        return mCurrencyNameAr;
    }

    public void setCurrencyNameAr(String currencyNameAr) {
        mCurrencyNameAr = currencyNameAr;
    }

    public String getCurrencyNameEn() {
        return mCurrencyNameEn;
    }

    public void setCurrencyNameEn(String currencyNameEn) {
        mCurrencyNameEn = currencyNameEn;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        mCurrencySymbol = currencySymbol;
    }

    public String getFromId() {
        return mFromId;
    }

    public void setFromId(String fromId) {
        mFromId = fromId;
    }

    public String getFromName() {
        return mFromName;
    }

    public void setFromName(String fromName) {
        mFromName = fromName;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getNote() {
        return mNote;
    }

    public void setNote(String note) {
        mNote = note;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getUserAccountId() {
        return mUserAccountId;
    }

    public void setUserAccountId(String userAccountId) {
        mUserAccountId = userAccountId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

}
