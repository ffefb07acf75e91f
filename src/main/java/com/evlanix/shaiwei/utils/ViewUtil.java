/*
 * Walks up the view hierarchy to find the nearest ancestor of a given type.
 */
package com.evlanix.shaiwei.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

public class ViewUtil {
    public static <T> T findParent(View view,Class<T> targetType){
        ViewParent parent = view.getParent();
        // Stops with null at the top of the hierarchy or for a detached view, whose parent is not
        // a ViewGroup.
        if(!(parent instanceof ViewGroup)){
            return null;
        }else{
            if(targetType.isInstance(parent)){
                return (T)parent;
            }else{
                // Recurses from the parent, so the closest match above the view wins.
                return findParent((ViewGroup)parent,targetType);
            }
        }
    }
}
