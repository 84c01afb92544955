package com.dalvelin.billbusiness.models.ip_models;

import com.google.gson.annotations.SerializedName;

/**
 * Holds the "time_zone" object from the IP lookup response as Gson reads it; values are kept as
 * sent, with current_time left as an unparsed String.
 */
public class TimeZone {

    @SerializedName("code")
    private String mCode;
    @SerializedName("current_time")
    private String mCurrentTime;
    /**
     * Boxed Long, so an absent gmt_offset gives null; no unit conversion happens here.
     */
    @SerializedName("gmt_offset")
    private Long mGmtOffset;
    @SerializedName("id")
    private String mId;
    /**
     * Null when is_daylight_saving is absent, so check before unboxing.
     */
    @SerializedName("is_daylight_saving")
    private Boolean mIsDaylightSaving;

    public String getCode() {
        return mCode;
    }

    public void setCode(String code) {
        mCode = code;
    }

    public String getCurrentTime() {
        return mCurrentTime;
    }

    public void setCurrentTime(String currentTime) {
        mCurrentTime = currentTime;
    }

    public Long getGmtOffset() {
        return mGmtOffset;
    }

    public void setGmtOffset(Long gmtOffset) {
        mGmtOffset = gmtOffset;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Boolean getIsDaylightSaving() {
        return mIsDaylightSaving;
    }

    public void setIsDaylightSaving(Boolean isDaylightSaving) {
        mIsDaylightSaving = isDaylightSaving;
    }

}
