/*
 * Base fragment whose onSetActionBar returns false unless a subclass overrides it.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.app.Activity;
import android.support.v4.app.Fragment;

public class RootFragment extends Fragment {
    public boolean onSetActionBar( Activity activity ) {
        return false ;
    }
}
