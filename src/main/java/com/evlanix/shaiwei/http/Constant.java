/*
 * Holds the result codes that CommonHttpObserver compares with the server's reply code, along with
 * SMS verification type values and the API host.
 */
package com.evlanix.shaiwei.http;

public class Constant {

    public static final int HTTP_CODE_USER_DISABLED         =  101;

    public static final int HTTP_CODE_NOT_LOGIN             = 2305;
    public static final int HTTP_CODE_PHONE_UN_REGISTER     = 2304;
    public static final int HTTP_CODE_PHONE_HAS_REGISTERED  = 2101;
    public static final int HTTP_CODE_INVALID_PASSWORD      = 2402;
    public static final int HTTP_CODE_INVALID_SMS_CODE      = 2460;
    public static final int HTTP_CODE_CATE_IN_PARTY         = 4001;
    public static final int HTTP_CODE_FRIEND_IN_PARTY       = 4001;


    /**
     * Values naming the purpose of an SMS code request, registration or password.
     */
    public static final int SMS_AUTH_TYPE_REGISTER = 1;
    public static final int SMS_AUTH_TYPE_PASSWORD = 2;

    public static final String API_HOST_NAME =
            "http://www.api-host.example";

}
