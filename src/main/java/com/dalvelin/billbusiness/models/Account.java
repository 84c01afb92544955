/*
 * Gson model of one account record. Each field is bound to a JSON key by @SerializedName and
 * exposed through plain getters and setters, and every value, balance and ids included, is kept as
 * the String received.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable, so whole instances can travel through APIs that accept Serializable, such as
 * Android Bundle extras.
 */
public class Account implements Serializable {

    /**
     * These plain static ints are not linked to the fields below, and nothing in this class reads
     * them.
     */
    public static int ACCOUNT_TYPE = 1;
    public static int HOME_ACCOUNT_TYPE = 2;
    public static int All_ACCOUNT_TYPE = 3;

    @SerializedName("account_name")
    private String mAccountName;
    /**
     * balance is text, so callers must parse it before doing arithmetic.
     */
    @SerializedName("balance")
    private String mBalance;
    @SerializedName("currency_id")
    private String mCurrencyId;
    @SerializedName("currency_symbol")
    private String mCurrencySymbol;
    @SerializedName("date")
    private String mDate;
    @SerializedName("id")
    private String mId;
    /**
     * status and statusID are separate keys, and the class does not relate one to the other.
     */
    @SerializedName("status")
    private String mStatus;
    @SerializedName("statusID")
    private String mStatusID;
    @SerializedName("user_id")
    private String mUserId;

    public String getAccountName() {
        return mAccountName;
    }

    public void setAccountName(String accountName) {
        mAccountName = accountName;
    }

    public String getBalance() {
        return mBalance;
    }

    public void setBalance(String balance) {
        mBalance = balance;
    }

    public String getCurrencyId() {
        return mCurrencyId;
    }

    public void setCurrencyId(String currencyId) {
        mCurrencyId = currencyId;
    }

    public String getCurrencySymbol() {
        return mCurrencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        mCurrencySymbol = currencySymbol;
    }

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

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getStatusID() {
        return mStatusID;
    }

    public void setStatusID(String statusID) {
        mStatusID = statusID;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }
}
