package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "User_Agreement" lookup text: a title and its HTML content.
 */
public class UserAgreement {

    /**
     * Gson fills these by key, and any key that is not present stays null.
     */
    @SerializedName("title")
    private String mTitle;
    @SerializedName("content")
    private String mContent;

    public String getTitle() {
        return mTitle;
    }

    public String getContent() {
        return mContent;
    }
}
