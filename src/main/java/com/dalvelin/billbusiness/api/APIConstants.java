/*
 * Holds the full URL of each backend endpoint, each built as a constant by appending a path to
 * BASE_URL. Callers post form fields to these URLs with AsyncHttpClient and read the JSON reply.
 * The shown callers send the current token with every request except login.
 */
package com.dalvelin.billbusiness.api;

/**
 * Wallet backend endpoints; every call is a POST of form fields answered with JSON
 * {status, msg, token, data}.
 */
public class APIConstants {

    /**
     * Every endpoint below is BASE_URL plus its path, so changing this one value moves all of
     * them. They are compile-time constants, so Java inlines them into the classes that use them,
     * and those classes must be rebuilt after a change.
     */
    public static final String BASE_URL = "http://localhost/api/";

    /**
     * login is posted with email and password only, and its reply is where the first token comes
     * from.
     */
    public static final String login = BASE_URL + "login";
    public static final String signup = BASE_URL + "signup";
    /**
     * countries, currencies and lookUpData are fetched at start by LoginActivity through
     * getAmwwalyData. They are cached as JSON text under "countries", "systemCurrencies" and
     * "lookUpData".
     */
    public static final String countries = BASE_URL + "countries";
    public static final String currencies = BASE_URL + "currencies";
    public static final String lookUpData = BASE_URL + "lookUpData";
    /**
     * userAccounts serves two paths: getUserAccounts parses it into Account objects under
     * "accounts", and AllAccountsFragment also caches its raw data under "userAccounts".
     */
    public static final String userAccounts = BASE_URL + "userAccounts";
    public static final String addUserAccount = BASE_URL + "addUserAccount";
    /**
     * Takes account_id and the wanted status, "0" or "1".
     */
    public static final String changeAccountStatus = BASE_URL + "changeAccountStatus";
    /**
     * Takes account_id and answers with the account's movements as a data array.
     */
    public static final String accountMovements = BASE_URL + "accountMovements";
    public static final String lastMovements = BASE_URL + "lastMovements";
    public static final String transfer = BASE_URL + "transfer";
    public static final String moneyWithdrawal = BASE_URL + "moneyWithdrawal";
    public static final String getAmountValueFromUSD = BASE_URL + "getAmountValueFromUSD";
    public static final String getAmountValueFromILS = BASE_URL + "getAmountValueFromILS";
    public static final String chargeAccount = BASE_URL + "chargeAccount";
    public static final String chargeByPalpay = BASE_URL + "chargeByPalpay";
    public static final String lastUsers = BASE_URL + "lastUsers";
    public static final String getProfileByEmail = BASE_URL + "getProfileByEmail";
    public static final String externalTransfare = BASE_URL + "externalTransfare";
    public static final String sendEmailInvite = BASE_URL + "sendEmailInvite";
    public static final String invitations = BASE_URL + "invitations";
    public static final String filterInvitations = BASE_URL + "filterInvitations";
    public static final String reminderUser = BASE_URL + "reminderUser";
    public static final String requestInvocie = BASE_URL + "requestInvocie";
    public static final String invoices = BASE_URL + "invoices";
    public static final String invoices_temp = BASE_URL + "invoices_temp";
    public static final String invoicesProcedure = BASE_URL + "invoicesProcedure";
    public static final String payByPaypal = BASE_URL + "payByPaypal";
    public static final String searchAPI = BASE_URL + "searchAPI";
    public static final String notification = BASE_URL + "notification";
    public static final String servicesCats = BASE_URL + "servicesCats";
    public static final String servicesList = BASE_URL + "servicesList";
    public static final String addUserService = BASE_URL + "addUserService";
    public static final String servicesMyList = BASE_URL + "servicesMyList";
    public static final String fingerprint = BASE_URL + "fingerprint";
    public static final String activateNotifications = BASE_URL + "activateNotifications";
    /**
     * Posted with the token only; its data array is parsed into Bonus objects.
     */
    public static final String bonus = BASE_URL + "bonus";
}
