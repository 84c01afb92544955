package com.dalvelin.billbusiness.models.ip_models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Models the "location" object nested in the IP lookup response, holding country-level facts such
 * as capital, calling code, flag data and EU membership; Gson fills each field from the matching
 * snake_case key and leaves absent keys null.
 */
public class Location {

    @SerializedName("calling_code")
    private String mCallingCode;
    @SerializedName("capital")
    private String mCapital;
    @SerializedName("country_flag")
    private String mCountryFlag;
    @SerializedName("country_flag_emoji")
    private String mCountryFlagEmoji;
    @SerializedName("country_flag_emoji_unicode")
    private String mCountryFlagEmojiUnicode;
    /**
     * Boxed Long, so a missing geoname_id stays null instead of 0.
     */
    @SerializedName("geoname_id")
    private Long mGeonameId;
    /**
     * Boxed Boolean, so callers see three states: true, false, or null when is_eu is absent;
     * Boolean.TRUE.equals(getIsEu()) avoids unboxing null.
     */
    @SerializedName("is_eu")
    private Boolean mIsEu;
    /**
     * Gson builds this list from the JSON array, one Language per element; a missing key leaves
     * null, not an empty list.
     */
    @SerializedName("languages")
    private List<Language> mLanguages;

    public String getCallingCode() {
        return mCallingCode;
    }

    public void setCallingCode(String callingCode) {
        mCallingCode = callingCode;
    }

    public String getCapital() {
        return mCapital;
    }

    public void setCapital(String capital) {
        mCapital = capital;
    }

    public String getCountryFlag() {
        return mCountryFlag;
    }

    public void setCountryFlag(String countryFlag) {
        mCountryFlag = countryFlag;
    }

    public String getCountryFlagEmoji() {
        return mCountryFlagEmoji;
    }

    public void setCountryFlagEmoji(String countryFlagEmoji) {
        mCountryFlagEmoji = countryFlagEmoji;
    }

    public String getCountryFlagEmojiUnicode() {
        return mCountryFlagEmojiUnicode;
    }

    public void setCountryFlagEmojiUnicode(String countryFlagEmojiUnicode) {
        mCountryFlagEmojiUnicode = countryFlagEmojiUnicode;
    }

    public Long getGeonameId() {
        return mGeonameId;
    }

    public void setGeonameId(Long geonameId) {
        mGeonameId = geonameId;
    }

    public Boolean getIsEu() {
        return mIsEu;
    }

    public void setIsEu(Boolean isEu) {
        mIsEu = isEu;
    }

    public List<Language> getLanguages() {
        return mLanguages;
    }

    public void setLanguages(List<Language> languages) {
        mLanguages = languages;
    }

}
