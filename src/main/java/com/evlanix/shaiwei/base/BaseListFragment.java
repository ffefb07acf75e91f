/*
 * Builds a Fragment whose view is a vertical list backed by an adapter the subclass supplies,
 * optionally wrapped in a pull-to-refresh layout. onCreateView reuses the SwipeRefreshLayout that
 * ViewUtil.findParent returns for the container, or creates one and nests the list inside it. It
 * then applies the fixed-size, divider and extra-setup hooks. A scroll listener made in
 * onViewCreated is attached from onStart to onStop. That listener forwards scroll events to
 * overridable methods, enables pull-to-refresh only at the top, and calls loadMore when scrolling
 * stops at the bottom. refresh, loadMore and refreshCompleted set the spinner state.
 */
package com.evlanix.shaiwei.base;

import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.shaiwei.utils.ContextUtil;
import com.evlanix.shaiwei.utils.ViewUtil;
import com.evlanix.shaiwei.view.ClickObserverRecyclerView;
import com.evlanix.shaiwei.view.decoration.DividerItemDecoration;

public abstract class BaseListFragment extends Fragment 
			implements ClickObserverRecyclerView.OnItemClickListener {
	
	/**
	 * Created in onViewCreated, which must run before onStart attaches it.
	 */
	private ScrollListener scrollListener;
	private BaseListAdapter adapter;
	protected ClickObserverRecyclerView recyclerView;
	/**
	 * Null when refreshRequired() is false, so every use checks for null first.
	 */
	protected SwipeRefreshLayout refreshLayoutParent;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		 // Becomes true only when the layout is created here. In that case this fragment must
		 // return the layout as its root view.
		 boolean shouldAddRecyclerViewIntoSwipeRefreshLayout = false;
		 if (refreshRequired()) {
			// if there is no swipe-layout, should create one yourself
			refreshLayoutParent = ViewUtil.findParent(container, SwipeRefreshLayout.class);
			if (refreshLayoutParent == null) {
				shouldAddRecyclerViewIntoSwipeRefreshLayout = true;
				refreshLayoutParent = new SwipeRefreshLayout(ContextUtil.getAppContext());
				refreshLayoutParent.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			}
		 }
		
		 recyclerView = createRecyclerView();
		 ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		 recyclerView.setLayoutParams(params);
		 recyclerView.setHasFixedSize(isItemSizeFixed());
		 recyclerView.setOnItemClickListener(this);
		 recyclerView.setLayoutManager(new LinearLayoutManager(ContextUtil.getAppContext()));
		 adapter = createAdapter();
		 recyclerView.setAdapter(adapter);
		 
		 // configuration
		 Drawable divider = getDivider();
		 // No divider is drawn unless a subclass returns a Drawable from getDivider().
		 if (divider != null)
			 recyclerView.addItemDecoration(new DividerItemDecoration(LinearLayoutManager.VERTICAL, divider));
		
		 // final setting
		 configRecyclerView(recyclerView);
		
		 // The newly created layout takes the list as its only child and becomes the root view.
		 if (shouldAddRecyclerViewIntoSwipeRefreshLayout) {
			refreshLayoutParent.removeAllViews();
			refreshLayoutParent.addView(recyclerView);
			return refreshLayoutParent;
		 }
		 // A refresh layout found among the parents only has its spinner driven. The list is not
		 // added to it.
		 return recyclerView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		scrollListener = new ScrollListener();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Scroll events are observed only while the fragment is started.
		recyclerView.addOnScrollListener(scrollListener);
	}
	
	@Override
	public void onStop() {
		super.onStop();
		recyclerView.removeOnScrollListener(scrollListener);
	}

	protected ClickObserverRecyclerView createRecyclerView() {
		return new ClickObserverRecyclerView(ContextUtil.getAppContext());
	}
	
	protected void configRecyclerView(RecyclerView recyclerView) {
		recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
	}

	protected Drawable getDivider() {
		return null;
	}
	
    protected boolean isItemSizeFixed() {
    	return true;
    }
    
    protected boolean refreshRequired() { return true; }
    
    protected boolean loadMoreRequired() { return false; }
    
    protected BaseListAdapter getAdapter() { return adapter; }
    
    /**
     * Stops the spinner started by refresh or loadMore. Nothing else in this class clears it.
     */
    protected void refreshCompleted() {
    	if (refreshLayoutParent != null)
			refreshLayoutParent.setRefreshing(false);
	}

	public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
		// canScrollVertically(1) being false means no content remains below.
		// canScrollVertically(-1) being true requires the list to have moved off its top, so a
		// list too short to scroll never triggers loadMore.
		if (loadMoreRequired()) {
			// load more once scrolling stops at the bottom of the list
			if (newState == RecyclerView.SCROLL_STATE_IDLE
					&& !recyclerView.canScrollVertically(1)
					&& recyclerView.canScrollVertically(-1)) {
				loadMore();
			}
		}
	}

    public void onScrolled(RecyclerView recyclerView, int dx, int dy) { }
    
    public void refresh() {
    	// The spinner is set only if it is not already running. The scroll to the top happens
    	// either way.
    	if (refreshLayoutParent != null && !refreshLayoutParent.isRefreshing()) {
    		refreshLayoutParent.setRefreshing(true);
		}
		// Relies on onCreateView having built recyclerView.
		recyclerView.scrollToPosition(0);
    }
    
    public void loadMore() {
    	// Same spinner handling as refresh, but the scroll position is kept.
    	if (refreshLayoutParent != null && !refreshLayoutParent.isRefreshing()) {
    		refreshLayoutParent.setRefreshing(true);
		}
    }

    /**
     * Called once in each onCreateView. The result is kept for getAdapter().
     */
    public abstract <T> BaseListAdapter<T> createAdapter();
	
	class ScrollListener extends RecyclerView.OnScrollListener {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
			BaseListFragment.this.onScrollStateChanged(recyclerView, newState);
		}
		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (refreshLayoutParent != null)
				refreshLayoutParent.setEnabled(!recyclerView.canScrollVertically(-1));
			BaseListFragment.this.onScrolled(recyclerView, dx, dy);
		}
	}
}
