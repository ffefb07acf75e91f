/*
 * Wraps fastjson so that callers can turn JSON text or an org.json object into typed values and
 * turn any object back into JSON text. The parse methods never throw: any failure is printed and
 * they return null.
 */
package com.evlanix.http.utils;

import com.alibaba.fastjson.JSON;

import java.lang.reflect.Type;

import org.json.JSONObject;

public class JsonUtil {
    /**
     * Serializes the org.json object to text and hands it to the fastjson parser, so both
     * libraries' JSON forms end up as the same typed result.
     */
    public static <T> T fromJsonObject( JSONObject jsonObject, Class<T> genericType) {
        T typeValue = null;
        try {
            typeValue = fromString(jsonObject.toString(),genericType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return typeValue;
    }
    public static <T> T fromString(String value, Class<T> genericType) {
        T typeValue = null;
        try {
            typeValue = JSON.parseObject(value, genericType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return typeValue;
    }
    /**
     * Use this overload for generic targets such as a list of a model type, which a plain Class
     * cannot express; the result is cast without a check.
     */
    public static <T> T fromString(String value, Type genericType) {
        T typeValue = null;
        try {
            typeValue = (T) JSON.parseObject(value, genericType);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return typeValue;
    }

    /**
     * Unlike the parse methods, this has no catch, so serialization errors reach the caller.
     */
    public static String toString(Object value) {
        return JSON.toJSONString(value);
    }
}
