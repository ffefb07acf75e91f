/*
 * Names the HTTP success status 200 as a static field that is not final.
 */
package com.evlanix.http.models;

public class HttpCode {
    public static int HTTP_STATUS_OK = 200;

}
