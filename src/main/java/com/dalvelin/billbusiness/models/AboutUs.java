package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "About_US" lookup text: a title and its HTML content.
 */
public class AboutUs {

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
