/*
 * Maps a JSON object whose values are themselves objects onto nine typed fields, so Gson decodes
 * each nested object into its own model class in one pass. Six keys each map to a distinct type,
 * while the three commission keys share the PaymentMethod type. Accessors only read or replace the
 * references and none copy them, so a returned object is the same instance held here. Absent keys
 * leave the matching field null, so callers need a null check before reading a section.
 */
package com.dalvelin.billbusiness.models;

import com.google.gson.annotations.SerializedName;

public class LookUpData {

    /**
     * Gson matches keys case-sensitively, so mixed-case names such as About_US must equal the
     * incoming keys exactly or the field stays null.
     */
    @SerializedName("About_Service")
    private AboutService mAboutService;
    @SerializedName("About_US")
    private AboutUs mAboutUS;
    @SerializedName("Contact_Us")
    private ContactUs mContactUs;
    @SerializedName("How_to_Earn_from_Amwwaly")
    private HowToEarnFromAmwwaly mHowToEarnFromAmwwaly;
    @SerializedName("Privacy_Policy")
    private PrivacyPolicy mPrivacyPolicy;
    @SerializedName("User_Agreement")
    private UserAgreement mUserAgreement;

    /**
     * These three fields keep their JSON names as Java names, and their accessor names are built
     * from them, unlike the m-prefixed fields above.
     */
    @SerializedName("commission_bop")
    private PaymentMethod commission_bop;

    @SerializedName("commission_paypal")
    private PaymentMethod commission_paypal;

    @SerializedName("commission_palpay")
    private PaymentMethod commission_palpay;

    public AboutService getAboutService() {
        return mAboutService;
    }

    public void setAboutService(AboutService AboutService) {
        mAboutService = AboutService;
    }

    public AboutUs getAboutUS() {
        return mAboutUS;
    }

    public void setAboutUS(AboutUs aboutUS) {
        mAboutUS = aboutUS;
    }

    public ContactUs getContactUs() {
        return mContactUs;
    }

    public void setContactUs(ContactUs contactUs) {
        mContactUs = contactUs;
    }

    public HowToEarnFromAmwwaly getHowToEarnFromAmwwaly() {
        return mHowToEarnFromAmwwaly;
    }

    public void setHowToEarnFromAmwwaly(HowToEarnFromAmwwaly howToEarnFromAmwwaly) {
        mHowToEarnFromAmwwaly = howToEarnFromAmwwaly;
    }

    public PrivacyPolicy getPrivacyPolicy() {
        return mPrivacyPolicy;
    }

    public void setPrivacyPolicy(PrivacyPolicy privacyPolicy) {
        mPrivacyPolicy = privacyPolicy;
    }

    public UserAgreement getUserAgreement() {
        return mUserAgreement;
    }

    public void setUserAgreement(UserAgreement userAgreement) {
        mUserAgreement = userAgreement;
    }

    public PaymentMethod getCommission_bop() {
        return commission_bop;
    }

    public void setCommission_bop(PaymentMethod commission_bop) {
        this.commission_bop = commission_bop;
    }

    public PaymentMethod getCommission_paypal() {
        return commission_paypal;
    }

    public void setCommission_paypal(PaymentMethod commission_paypal) {
        this.commission_paypal = commission_paypal;
    }

    public PaymentMethod getCommission_palpay() {
        return commission_palpay;
    }

    public void setCommission_palpay(PaymentMethod commission_palpay) {
        this.commission_palpay = commission_palpay;
    }

}
