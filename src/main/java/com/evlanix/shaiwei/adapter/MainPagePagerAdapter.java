/*
 * Supplies the main pager's four tabs, pairing each title in TITLES with the fragment at the same
 * index.
 */
package com.evlanix.shaiwei.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.evlanix.shaiwei.base.BaseListFragment;
import com.evlanix.shaiwei.gui.fragment.BestCateListFragment;
import com.evlanix.shaiwei.gui.fragment.LatestCateListFragment;
import com.evlanix.shaiwei.gui.fragment.MyCateListFragment;
import com.evlanix.shaiwei.gui.fragment.PartyListFragment;
import com.evlanix.shaiwei.view.thumbnail.MediaThumbnailViewPager;

import java.util.ArrayList;

public class MainPagePagerAdapter extends MediaThumbnailViewPager.FragmentPagerAdapter {
    /**
     * getCount reads only the static TITLES array, so it already works as the capacity during
     * field setup.
     */
    private ArrayList<BaseListFragment> fragments = new ArrayList<>(getCount());
    public static final String[] TITLES = {"最靠谱", "新发现", "我的菜", "我的局"};

    public MainPagePagerAdapter(FragmentManager fm) {
        // Fragments are built once, in TITLES order, and getItem returns these same instances for
        // the adapter's whole life.
        super(fm);
        this.fragments.add(new BestCateListFragment());
        this.fragments.add(new LatestCateListFragment());
        this.fragments.add(new MyCateListFragment());
        this.fragments.add(new PartyListFragment());
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Any position outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return TITLES[position];
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }
}
