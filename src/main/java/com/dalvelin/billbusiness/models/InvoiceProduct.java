/*
 * Gson model of one invoice line: price, product, quantity and total, all kept as Strings with
 * plain accessors.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class InvoiceProduct {

    @SerializedName("price")
    private String mPrice;
    @SerializedName("product")
    private String mProduct;
    @SerializedName("quantity")
    private String mQuantity;
    /**
     * total is stored as received and is not computed from price and quantity here, so the values
     * are not kept in step by this class.
     */
    @SerializedName("total")
    private String mTotal;

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(String price) {
        mPrice = price;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        mProduct = product;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public void setQuantity(String quantity) {
        mQuantity = quantity;
    }

    public String getTotal() {
        return mTotal;
    }

    public void setTotal(String total) {
        mTotal = total;
    }

}
