/*
 * Maps one flat JSON object onto nine private fields through Gson's @SerializedName keys, with a
 * getter and setter per field. Gson fills the fields directly by reflection, so decoding bypasses
 * the setters. Any key absent from the JSON leaves its field null. Every value is kept as text
 * except is_paid, which is a boxed Long, and nothing here converts or checks values.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class Invoices {

    @SerializedName("carrncy")
    private String mCarrncy;
    @SerializedName("date")
    private String mDate;
    @SerializedName("id")
    private String mId;
    /**
     * Boxed rather than primitive, so a missing is_paid reads back as null, and unboxing it to
     * long in a caller throws NullPointerException.
     */
    @SerializedName("is_paid")
    private Long mIsPaid;
    @SerializedName("is_paidText")
    private String mIsPaidText;
    @SerializedName("name")
    private String mName;
    @SerializedName("photo")
    private String mPhoto;
    @SerializedName("product")
    private String mProduct;
    @SerializedName("total")
    private String mTotal;

    public String getCarrncy() {
        return mCarrncy;
    }

    public void setCarrncy(String carrncy) {
        mCarrncy = carrncy;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public Long getIsPaid() {
        return mIsPaid;
    }

    public void setIsPaid(Long isPaid) {
        mIsPaid = isPaid;
    }

    public String getIsPaidText() {
        return mIsPaidText;
    }

    public void setIsPaidText(String isPaidText) {
        mIsPaidText = isPaidText;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getPhoto() {
        return mPhoto;
    }

    public void setPhoto(String photo) {
        mPhoto = photo;
    }

    public String getProduct() {
        return mProduct;
    }

    public void setProduct(String product) {
        mProduct = product;
    }

    public String getTotal() {
        return mTotal;
    }

    public void setTotal(String total) {
        mTotal = total;
    }

}
