/*
 * Builds a padded vertical RecyclerView list in code, for subclasses that supply the adapter
 * through getAdapter and the reload logic through refresh. It finds the SwipeRefreshLayout that
 * wraps its view and turns pull-to-refresh on only while the list sits at its top. It calls
 * loadMore when scrolling stops at the bottom of a list that a subclass marks as paged. Between
 * onStart and onStop it listens to CateManager.theOne, so any filter change triggers refresh.
 * BaseListAdapter holds the rows and sends a row click to the nearest parent that implements
 * OnBaseListItemClickListener.
 */
package com.evlanix.shaiwei.gui.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.listeners.OnBaseListItemClickListener;
import com.evlanix.shaiwei.model.CateManager;
import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.ScreenUtil;
import com.evlanix.shaiwei.utils.Util;
import com.evlanix.shaiwei.utils.ViewUtil;
import com.evlanix.shaiwei.view.ClickObserverRecyclerView;
import com.evlanix.shaiwei.view.RestorableRecyclerView;
import com.evlanix.shaiwei.view.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListFragment extends Fragment
        implements CateManager.OnFilterStatusChangedListener, ClickObserverRecyclerView.OnItemClickListener {

    protected RestorableRecyclerView recyclerView;
    protected SwipeRefreshLayout refreshLayout;
    private ScrollListener scrollListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RestorableRecyclerView(ContextUtil.getAppContext());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        recyclerView.setLayoutParams(params);
        // This gives 10dp on the sides, half that (5dp) on top and none at the bottom.
        int padding = ScreenUtil.dip2Px(10);
        recyclerView.setPadding(padding, padding / 2, padding, 0);
        recyclerView.setLayoutManager(new LinearLayoutManager(ContextUtil.getAppContext()));
        // The adapter is fetched only once, here; refresh implementations must update this same
        // adapter for their changes to appear.
        recyclerView.setAdapter(getAdapter());
        // Clicks reported by the RecyclerView go to onItemClick, which is empty here, so
        // subclasses override it to act on them.
        recyclerView.setOnItemClickListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new DividerItemDecoration(1,
                R.drawable.transparent_10dp));
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The default tag is the concrete class name plus "_RESTORE_TAG", so two different
        // subclasses never share one.
        recyclerView.setTAG(getRestoreTag());

        return recyclerView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // It is created here, before onStart adds it to the list.
        scrollListener = new ScrollListener();
        // This searches the view's ancestors; the result is used by loadMore and by the scroll
        // listener.
        refreshLayout = ViewUtil.findParent(view, SwipeRefreshLayout.class);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only while the fragment is started, so a stopped fragment does not
        // reload on filter changes; onStop undoes both steps.
        CateManager.theOne.addOnFilterStatusChangedListener(this);
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        CateManager.theOne.removeOnFilterStatusChangedListener(this);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onFilterStatusChanged() {
        refresh();
    }


    @Override
    public void onItemClick(View clickView, int position) {

    }

    protected String getRestoreTag() {
        return getClass().getName() + "_RESTORE_TAG";
    }

    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // All four conditions must hold: paging is enabled, scrolling has settled, the list cannot
        // move further down, and it can move up, which rules out lists short enough to fit without
        // scrolling.
        if (loadMoreRequired() && newState == RecyclerView.SCROLL_STATE_IDLE && !recyclerView.canScrollVertically(1) &&
                recyclerView.canScrollVertically(-1)) {
            loadMore();
        }
    }

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }

    public abstract <T> BaseListAdapter<T> getAdapter();

    public abstract void refresh();

    public void loadMore() {
        // The check keeps a spinner that is already running from being set again.
        if (!refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(true);
        }
    }

    /**
     * This returns false, so no list pages until a subclass overrides it.
     */
    public boolean loadMoreRequired() {
        return false;
    }

    /**
     * Forwards RecyclerView scroll events to the fragment's overridable hooks.
     */
    class ScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            BaseListFragment.this.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Pull-to-refresh is allowed only when the list cannot scroll further up, that is,
            // when it rests at its top.
            refreshLayout.setEnabled(!recyclerView.canScrollVertically(-1));
            BaseListFragment.this.onScrolled(recyclerView, dx, dy);

        }
    }


    /**
     * Rows live in items; each change method also sends the matching notify call, so the
     * RecyclerView redraws just the affected rows.
     */
    public static abstract class BaseListAdapter<T> extends RecyclerView.Adapter {
        protected ArrayList<T> items = new ArrayList<>();

        @Override
        public int getItemCount() {
            return Util.getCollectSize(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // A new listener is made on each bind and captures the position at that moment;
            // removeItem rebinds the rows below a removal, so these positions stay current.
            holder.itemView.setOnClickListener(new ItemClickListener(position));
        }

        public T getItem(int position) {
            return items.get(position);
        }

        /**
         * Replaces every row; a null argument leaves the list empty. The elements are added into
         * the adapter's own list, so later changes to the argument list do not alter it.
         */
        public void refreshWith(List<T> items) {
            this.items.clear();
            if (items != null) {
                this.items.addAll(items);
            }
            notifyDataSetChanged();
        }

        public void addItems(List<T> items) {
            if (items != null) {
                // The size is read before adding, so the insert range starts at the first new row.
                // With 5 rows and 3 new ones, this notifies start 5 and count 3, which covers
                // positions 5 to 7.
                int oldSize = getItemCount();
                this.items.addAll(items);
                notifyItemRangeInserted(oldSize, items.size());
            }
        }

        public void removeItem(T item) {
            if (item != null) {
                // indexOf matches by equals, and only the first match is removed.
                int index = this.items.indexOf(item);
                if (index >= 0) {
                    this.items.remove(index);
                    // With 6 rows and the item at index 2, this notifies the removal of 2 and then
                    // rebinds the 3 rows now at 2, 3 and 4.
                    notifyItemRemoved(index);
                    // the rows below move up a place and are bound again with their new positions
                    notifyItemRangeChanged(index, this.items.size() - index);
                }
            }

        }

        /**
         * It holds the bound position rather than the item, so the item is read from items when
         * the click happens.
         */
        class ItemClickListener implements View.OnClickListener {

            private int position;

            public ItemClickListener(int position) {
                this.position = position;
            }

            @Override
            public void onClick(View v) {
                // Walks up from the clicked row to the first parent that implements
                // OnBaseListItemClickListener; if none is found, the click is ignored.
                OnBaseListItemClickListener listener = ViewUtil.findParent(v,
                        OnBaseListItemClickListener.class);
                if (listener != null) {
                    listener.onClick(items.get(position));
                }
            }
        }
    }


}
