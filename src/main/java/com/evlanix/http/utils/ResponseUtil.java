/*
 * Status codes 200 to 299 count as success, so 204 passes and 304 fails; a null Response counts as
 * failure.
 */
package com.evlanix.http.utils;

import okhttp3.Response;

public class ResponseUtil {
    public static boolean isSuccessful(Response response) {
        if (response != null) {
            return isSuccessful(response.code());
        }
        return false;
    }

    public static boolean isSuccessful(int resultCode) {
        return resultCode >= 200 && resultCode < 300;
    }
}
