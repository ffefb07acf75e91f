/*
 * Turns an OkHttp cookie into JSON text and back, for the preferences of CookieSaveHelper, and
 * also holds a hex helper for byte arrays.
 */
package com.evlanix.http.cookie;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.Cookie;

public class CookieSerializeHelper {

    /**
     * Upper-case hex, two digits a byte: the form the loopj cookie preferences read back.
     */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            // The masks drop the sign extension of a negative byte: 0xAB gives the digits 10 and
            // 11, written "ab" and upper-cased to "AB" below.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString().toUpperCase();
    }

    public static String encode(Cookie cookie) {
        try {
            JSONObject o = new JSONObject();
            o.put("name", cookie.name());
            o.put("value", cookie.value());
            o.put("domain", cookie.domain());
            o.put("path", cookie.path());
            o.put("hostOnly", cookie.hostOnly());
            o.put("secure", cookie.secure());
            o.put("httpOnly", cookie.httpOnly());
            // Only a persistent cookie stores expiresAt, so decode builds a session cookie again
            // when the field is absent.
            if (cookie.persistent()) {
                o.put("expiresAt", cookie.expiresAt());
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * The cookie encode wrote, or null for a text it cannot read.
     */
    public static Cookie decode(String text) {
        try {
            JSONObject o = new JSONObject(text);
            Cookie.Builder builder = new Cookie.Builder()
                    .name(o.getString("name"))
                    .value(o.getString("value"))
                    .path(o.getString("path"));
            String domain = o.getString("domain");
            // hostOnly chooses hostOnlyDomain, so a cookie that matched only its exact host still
            // does so after a reload.
            if (o.getBoolean("hostOnly")) {
                builder.hostOnlyDomain(domain);
            } else {
                builder.domain(domain);
            }
            if (o.getBoolean("secure")) {
                builder.secure();
            }
            if (o.getBoolean("httpOnly")) {
                builder.httpOnly();
            }
            // A missing expiresAt leaves the builder's own default expiry.
            if (o.has("expiresAt")) {
                builder.expiresAt(o.getLong("expiresAt"));
            }
            return builder.build();
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            return null;
        }
    }
}
