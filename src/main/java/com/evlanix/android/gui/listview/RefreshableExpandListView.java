package com.evlanix.android.gui.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.evlanix.android.R;

/**
 * An ExpandableListView that refreshes when pulled down at its top and loads more when pulled up
 * at its bottom. Its listener is its adapter, when the adapter implements
 * RefreshableListViewListener.
 */
public class RefreshableExpandListView extends ExpandableListView {
	public interface RefreshableListViewListener {
		/**
		 * Starts a refresh (isRefresh) or a load of more. Returns true when that is done already;
		 * false when the adapter's next data change ends it.
		 */
		boolean onRefreshOrMore(RefreshableExpandListView listView, boolean isRefresh);

		/**
		 * Told once a refresh or load of more has ended.
		 */
		boolean onQueryFinished(boolean isRefresh);
	}

	/** The pull, in dp, past which a release starts the query. */
	private static final int PULL_DP = 60;

	private final View mHeader;
	private final View mFooter;
	private final float mPullDistance;
	private RefreshableListViewListener mListener;
	private float mDownY;
	private boolean mQuerying;
	private boolean mQueryRefresh;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			if (mQuerying) {
				endQuery();
			}
		}
	};

	public RefreshableExpandListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPullDistance = PULL_DP * getResources().getDisplayMetrics().density;
		mHeader = LayoutInflater.from(context).inflate(R.layout.refreshable_list_view_header, this, false);
		mFooter = LayoutInflater.from(context).inflate(R.layout.refreshable_list_view_header, this, false);
		addHeaderView(mHeader, null, false);
		addFooterView(mFooter, null, false);
		showStatus(mHeader, 0);
		showStatus(mFooter, 0);
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		super.setAdapter(adapter);
		mListener = adapter instanceof RefreshableListViewListener ? (RefreshableListViewListener) adapter : null;
		adapter.registerDataSetObserver(mObserver);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		float pull = event.getY() - mDownY;
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = event.getY();
		} else if (mListener != null && !mQuerying) {
			boolean refresh = pull > 0 && isAtTop();
			boolean more = pull < 0 && isAtBottom();
			boolean far = Math.abs(pull) > mPullDistance;
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				showStatus(mHeader, !refresh ? 0 : far ? R.string.release_to_start_refresh : R.string.pull_to_refresh);
				showStatus(mFooter, !more ? 0 : far ? R.string.release_to_start_load : R.string.pull_to_load);
			} else if (event.getAction() == MotionEvent.ACTION_UP && far && (refresh || more)) {
				startQuery(refresh);
			} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
				showStatus(mHeader, 0);
				showStatus(mFooter, 0);
			}
		}
		return super.dispatchTouchEvent(event);
	}

	private boolean isAtTop() {
		return getFirstVisiblePosition() == 0 && (getChildCount() == 0 || getChildAt(0).getTop() >= 0);
	}

	private boolean isAtBottom() {
		return getLastVisiblePosition() == getCount() - 1
				&& (getChildCount() == 0 || getChildAt(getChildCount() - 1).getBottom() <= getHeight());
	}

	private void startQuery(boolean isRefresh) {
		mQuerying = true;
		mQueryRefresh = isRefresh;
		showStatus(isRefresh ? mHeader : mFooter, isRefresh ? R.string.refreshing : R.string.is_loading);
		if (mListener.onRefreshOrMore(this, isRefresh)) {
			endQuery();
		}
	}

	private void endQuery() {
		mQuerying = false;
		showStatus(mHeader, 0);
		showStatus(mFooter, 0);
		mListener.onQueryFinished(mQueryRefresh);
	}

	/** Shows text (a string id) in a header or footer; 0 hides it. */
	private void showStatus(View status, int text) {
		TextView textView = (TextView) status.findViewById(R.id.status_text_view);
		textView.setVisibility(text == 0 ? View.GONE : View.VISIBLE);
		if (text != 0) {
			textView.setText(text);
		}
		status.findViewById(R.id.status_progress_bar).setVisibility(text != 0 && mQuerying ? View.VISIBLE : View.GONE);
	}
}
