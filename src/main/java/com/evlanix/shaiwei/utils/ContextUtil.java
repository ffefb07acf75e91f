/*
 * Gives code outside activities the application-wide Context from the app singleton.
 */
package com.evlanix.shaiwei.utils;

import android.content.Context;

import com.evlanix.shaiwei.ShaiweiApplication;

public class ContextUtil {
    public static Context getAppContext(){
        return ShaiweiApplication.instance();
    }
}
