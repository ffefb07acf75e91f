/*
 * Variant of LatestCateListFragment that shows GlobalDataManager's collected list and sits at
 * pager index 2.
 */
package com.evlanix.shaiwei.gui.fragment;

import com.evlanix.shaiwei.GlobalDataManager;

import java.util.List;

/**
 * 我的拍
 */
public class MyCateListFragment extends LatestCateListFragment {

    @Override
    protected List getData(){
        return GlobalDataManager.getCollectedCateList() ;
    }

    @Override
    protected int getIndexInParent() {
        return 2 ;
    }
}
