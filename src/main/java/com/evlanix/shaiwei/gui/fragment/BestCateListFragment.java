/*
 * Lists the best cates from GlobalDataManager in a RestorableListFragment and opens a
 * CateDetailPage for the tapped cate.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evlanix.android.gui.page.PageActivity;
import com.evlanix.shaiwei.GlobalDataManager;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.adapter.BestCateListAdapter;
import com.evlanix.shaiwei.base.BaseListAdapter;
import com.evlanix.shaiwei.base.RestorableListFragment;
import com.evlanix.shaiwei.gui.page.CateDetailPage;
import com.evlanix.shaiwei.utils.ScreenUtil;

public class BestCateListFragment extends RestorableListFragment {

    private BestCateListAdapter adapter;

    @Override
    protected void configRecyclerView(RecyclerView recyclerView) {
        super.configRecyclerView(recyclerView);
        int padding = ScreenUtil.dip2Px(10);
        // This adds 10dp at the sides, 5dp on top and none at the bottom, on top of the base
        // setup.
        recyclerView.setPadding(padding, padding / 2, padding, 0);
    }

    @Override
    public BaseListAdapter createAdapter() {
        // The adapter is created once and then reused, so refresh and onItemClick act on the same
        // adapter the list shows.
        if (adapter == null) {
            adapter = new BestCateListAdapter();
        }
        return adapter;
    }

    @Override
    public void refresh() {
        super.refresh();
        // After the base refresh work, this replaces all rows with the current best cate list.
        getAdapter().refreshWith(GlobalDataManager.getBestCateList());
    }

    @Override
    public void onItemClick(View clickView, int position) {
        CateDetailPage page = new CateDetailPage();
        // Reads the cate by position from the adapter field, which createAdapter must already have
        // set.
        page.setCateID(adapter.getItem(position).getId());
        PageActivity.setPage(page, true);
    }

    @Override
    protected Drawable getDivider() {
        return getResources().getDrawable(R.drawable.transparent_10dp);
    }
}
