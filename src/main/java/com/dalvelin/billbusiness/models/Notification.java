/*
 * Maps a four-key JSON object (body, date, photo, title) onto String fields through Gson's
 * @SerializedName, each with a getter and setter; Gson sets the fields reflectively, and missing
 * keys stay null, including date, which is held as unparsed text.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class Notification {

    @SerializedName("body")
    private String mBody;
    @SerializedName("date")
    private String mDate;
    @SerializedName("photo")
    private String mPhoto;
    @SerializedName("title")
    private String mTitle;

    public String getBody() {
        return mBody;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

}
