package com.evlanix.shaiwei.utils;

import android.text.TextUtils;

import java.util.Collection;

/**
 * Small null-tolerant helpers: null collections count as 0, null strings become "".
 */
public class Util {
    public static int getCollectSize(Collection c){
        if(c==null){
            return 0;
        }
        return c.size();
    }
    public static String nullToDefault(String str){
        if(str==null){
            return "";
        }
        return str;
    }
    public static boolean isNullOrEmpty(String src){
        // True for both null and "".
        return TextUtils.isEmpty(src);
    }
}
