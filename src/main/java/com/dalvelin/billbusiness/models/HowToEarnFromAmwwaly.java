package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "How_to_Earn_from_Amwwaly" lookup text: a title and its HTML content.
 */
public class HowToEarnFromAmwwaly {

    /**
     * Gson sets these fields by reflection, so there are no setters, and an absent key stays null.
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
