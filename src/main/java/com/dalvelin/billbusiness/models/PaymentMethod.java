package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a payment method's commission text, HTML content only.
 */
public class PaymentMethod {

    /**
     * Only the content key is read; Gson ignores any other keys in the object.
     */
    @SerializedName("content")
    private String mContent;

    public String getContent() {
        return mContent;
    }
}
