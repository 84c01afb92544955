/*
 * Gson model of a currency with an id, Arabic and English names and a symbol, all kept as Strings
 * with plain accessors. A key missing from the JSON leaves its field null.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class Currency {

    @SerializedName("id")
    private String mId;
    /**
     * Both names are kept side by side; which one is displayed is up to the caller.
     */
    @SerializedName("name_ar")
    private String mNameAr;
    @SerializedName("name_en")
    private String mNameEn;
    @SerializedName("symbol")
    private String mSymbol;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getNameAr() {
        return mNameAr;
    }

    public void setNameAr(String nameAr) {
        mNameAr = nameAr;
    }

    public String getNameEn() {
        return mNameEn;
    }

    public void setNameEn(String nameEn) {
        mNameEn = nameEn;
    }

    public String getSymbol() {
        return mSymbol;
    }

    public void setSymbol(String symbol) {
        mSymbol = symbol;
    }

}
