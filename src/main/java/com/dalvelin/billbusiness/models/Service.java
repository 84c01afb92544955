/*
 * Maps a flat JSON object onto ten String fields via Gson's @SerializedName keys, with one getter
 * and setter per field and no validation. Gson populates the fields reflectively, so setters run
 * only when code calls them, and keys missing from the JSON leave null. Compared with MyService,
 * this model carries company_name and company_logo, uses the key service_name, and adds
 * user_account_id, so the two types are not interchangeable when decoding the same JSON.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class Service {

    @SerializedName("category_id")
    private String mCategoryId;
    /**
     * Held as a plain String; nothing here checks its form, so any consumer that loads it as an
     * image must handle null or empty values itself.
     */
    @SerializedName("company_logo")
    private String mCompanyLogo;
    @SerializedName("company_name")
    private String mCompanyName;
    @SerializedName("date")
    private String mDate;
    @SerializedName("details")
    private String mDetails;
    @SerializedName("id")
    private String mId;
    @SerializedName("service_name")
    private String mServiceName;
    @SerializedName("status")
    private String mStatus;
    @SerializedName("user_account_id")
    private String mUserAccountId;
    @SerializedName("user_id")
    private String mUserId;

    public String getCategoryId() {
        return mCategoryId;
    }

    public void setCategoryId(String categoryId) {
        mCategoryId = categoryId;
    }

    public String getCompanyLogo() {
        return mCompanyLogo;
    }

    public void setCompanyLogo(String companyLogo) {
        mCompanyLogo = companyLogo;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        mCompanyName = companyName;
    }

    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    public String getDetails() {
        return mDetails;
    }

    public void setDetails(String details) {
        mDetails = details;
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getServiceName() {
        return mServiceName;
    }

    public void setServiceName(String serviceName) {
        mServiceName = serviceName;
    }

    public String getStatus() {
        return mStatus;
    }

    public void setStatus(String status) {
        mStatus = status;
    }

    public String getUserAccountId() {
        return mUserAccountId;
    }

    public void setUserAccountId(String userAccountId) {
        mUserAccountId = userAccountId;
    }

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

}
