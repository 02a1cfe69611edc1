/*
 * Shared endpoint and credential settings held as public static mutable fields; HttpRequester
 * sends authToken as the Authorization header.
 */
package com.rennovia.paymentsdk.Utils;

public class ApiConstants {
    public static String baseUrl = "";
    /**
     * Derived URLs are built once, when the class initializes, so assigning baseUrl later does not
     * change them.
     */
    public static String validateUrl = baseUrl + "/sdk/validate";
    public static String packageName = "com.wing.money";
    public static String paymentValidateUrl = baseUrl + "/user/online/payment/validate";
    public static String wingAccountUrl = baseUrl + "/api/online/v1/wingaccount/";
    public static String validateSuffix = "/validate";
    public static String authToken = "";
    public static String aesKey = "AES_KEY_PLACEHOLDER";
    public static String clientKey = "CLIENT_KEY_PLACEHOLDER";
    public static String tokenUrl = baseUrl + "/oauth/token";
    public static String wingAccountBaseUrl = baseUrl + "/api/online/v1/wingaccount/";
    public static String commitSuffix = "/commit";
}
