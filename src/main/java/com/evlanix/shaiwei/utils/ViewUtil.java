package com.evlanix.shaiwei.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtil {
    /**
     * Checks ancestors only, never the view itself; returns null when none matches.
     */
    public static <T> T findParent(View view,Class<T> targetType){
        ViewGroup parent = (ViewGroup)view.getParent();
        if(parent==null){
            return null;
        }else{
            if(targetType.isInstance(parent)){
                return (T)parent;
            }else{
                return findParent(parent,targetType);
            }
        }
    }
}
