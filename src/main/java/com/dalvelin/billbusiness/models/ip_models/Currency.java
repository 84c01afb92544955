package com.dalvelin.billbusiness.models.ip_models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the "currency" object inside an IP lookup response.
 */
public class Currency {

    /**
     * There are no getters, so these fields are never read through this class's own API.
     */
    @SerializedName("code")
    private String mCode;
    @SerializedName("name")
    private String mName;
    @SerializedName("plural")
    private String mPlural;
    @SerializedName("symbol")
    private String mSymbol;
    @SerializedName("symbol_native")
    private String mSymbolNative;
}
