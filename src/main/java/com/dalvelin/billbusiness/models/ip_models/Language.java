package com.dalvelin.billbusiness.models.ip_models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of one entry of the "languages" list inside an IP lookup response.
 */
public class Language {

    @SerializedName("code")
    private String mCode;
    @SerializedName("name")
    private String mName;
    /**
     * The key "native" needs an explicit name because native is a Java keyword.
     */
    @SerializedName("native")
    private String mNative;
}
