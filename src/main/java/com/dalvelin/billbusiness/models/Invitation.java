package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of an invitation: status "0" pending, "1" joined, "2" reminded; status_name is its
 * text in the request's language.
 */
public class Invitation {

    @SerializedName("email")
    private String mEmail;
    @SerializedName("date")
    private String mDate;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("status_name")
    private String mStatusName;

    public String getEmail() {
        return mEmail;
    }

    public String getDate() {
        return mDate;
    }

    /**
     * This is a string, so compare it with "0", "1" or "2" and not with ints; it is null when the
     * key is absent.
     */
    public String getStatus() {
        return mStatus;
    }

    public String getStatus_name() {
        return mStatusName;
    }
}
