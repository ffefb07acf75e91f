/*
 * A ViewPager whose nested adapter pages android.app.Fragment objects. instantiateItem and
 * destroyItem only queue an attach, add or detach on one shared transaction. setPrimaryItem moves
 * the menu and user-visible flags to the current page, and finishUpdate commits and runs the
 * queued work.
 */
package com.evlanix.shaiwei.view.thumbnail;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class MediaThumbnailViewPager extends ViewPager {

    public MediaThumbnailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Pager adapter of android.app.Fragment pages. A page's fragment is added once under a tag made
     * of the pager id and position; leaving the pager detaches it and coming back attaches it again.
     */
    public static abstract class FragmentPagerAdapter extends PagerAdapter {

        private final FragmentManager mFragmentManager;
        /**
         * Opened on first need and cleared in finishUpdate, so all page changes from one update go
         * into a single commit.
         */
        private FragmentTransaction mTransaction;
        private Fragment mPrimaryItem;

        public FragmentPagerAdapter(FragmentManager fm) {
            mFragmentManager = fm;
        }

        public abstract Fragment getItem(int position);

        private FragmentTransaction transaction() {
            if (mTransaction == null) {
                mTransaction = mFragmentManager.beginTransaction();
            }
            return mTransaction;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The tag depends only on the container id and the position, so getItem runs once per
            // position while its fragment stays in the manager.
            String tag = "android:switcher:" + container.getId() + ":" + position;
            Fragment fragment = mFragmentManager.findFragmentByTag(tag);
            if (fragment != null) {
                transaction().attach(fragment);
            } else {
                fragment = getItem(position);
                transaction().add(container.getId(), fragment, tag);
            }
            // A new or reattached page starts with its menu and user-visible hint off until
            // setPrimaryItem chooses it.
            if (fragment != mPrimaryItem) {
                fragment.setMenuVisibility(false);
                fragment.setUserVisibleHint(false);
            }
            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching rather than removing keeps the fragment and its state in the manager and
            // destroys only its view.
            transaction().detach((Fragment) object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            Fragment fragment = (Fragment) object;
            if (fragment != mPrimaryItem) {
                if (mPrimaryItem != null) {
                    mPrimaryItem.setMenuVisibility(false);
                    mPrimaryItem.setUserVisibleHint(false);
                }
                if (fragment != null) {
                    fragment.setMenuVisibility(true);
                    fragment.setUserVisibleHint(true);
                }
                mPrimaryItem = fragment;
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            if (mTransaction != null) {
                // commitAllowingStateLoss lets paging commit even after the state is saved, though
                // this change may then be lost on restore. executePendingTransactions creates the
                // views now so that isViewFromObject can match them.
                mTransaction.commitAllowingStateLoss();
                mTransaction = null;
                mFragmentManager.executePendingTransactions();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return ((Fragment) object).getView() == view;
        }
    }
}
