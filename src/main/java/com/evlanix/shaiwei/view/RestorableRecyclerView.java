/*
 * Keeps a RecyclerView's layout-manager state across detach and re-creation, keyed by a caller-set
 * TAG. On detach, the view stores the layout manager's saved state in a static map shared by all
 * instances. A later instance with the same TAG restores that state once its adapter first reports
 * a full data change and the next layout pass has run. Each saved state is applied once and then
 * removed from the map.
 */
package com.evlanix.shaiwei.view;

import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import java.util.HashMap;

/**
 * Description:具有保存和重置状态机制的RecyclerView
 */

public class RestorableRecyclerView extends ClickObserverRecyclerView {

    private String TAG;
    private RecyclerView.AdapterDataObserver observer = new AdapterDataChangeObserver();
    /**
     * Static, so saved states outlive the view that saved them and any instance with the same TAG
     * can pick them up; the last save for a TAG replaces earlier ones.
     */
    private static HashMap<String, Parcelable> stateMap = new HashMap<>();

    public RestorableRecyclerView(Context context) {
        this(context,null);
    }

    public RestorableRecyclerView(Context context, @Nullable  AttributeSet attrs) {
        this(context,attrs,0);
    }

    public RestorableRecyclerView(Context context, @Nullable  AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // Restoring waits for data, because the observer reacts to the adapter's first
        // notifyDataSetChanged.
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        try {
            if (getAdapter() != null && observer != null) getAdapter().unregisterAdapterDataObserver(observer);
        }
        catch (Exception e) {

        }
        // Saved after unregistering. A layout manager must be set, and nothing is stored while TAG
        // is null or empty.
        saveState();
    }

    public void setTAG(String tag) {
        TAG = tag;
    }

    public void restore() {
        restoreState();
    }

    private void saveState() {
        if (!TextUtils.isEmpty(TAG)) {
            Parcelable parcelable = getLayoutManager().onSaveInstanceState();
            if (parcelable != null) stateMap.put(TAG, parcelable);
        }
    }

    private void restoreState() {
        if (!TextUtils.isEmpty(TAG)) {
            Parcelable parcelable = stateMap.get(TAG);
            if (parcelable != null) {
                getLayoutManager().onRestoreInstanceState(parcelable);
                stateMap.remove(TAG);
                // The map entry is removed so the state applies only once, and a one-pixel scroll
                // is posted 200 ms after the restore.
                postDelayed(() -> scrollBy(0,1), 200);
            }
        }
    }

    class AdapterDataChangeObserver extends RecyclerView.AdapterDataObserver {

        @Override
        public void onChanged() {
            try {
                // The observer unregisters itself first, so only the first full data change
                // triggers a restore. Item-range notifications are not overridden and do nothing
                // here.
                if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(this);
            }
            catch (Exception e) {

            }
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed at once so restore runs on just one layout pass, after the new items
                    // have been laid out.
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    restore();
                }
            });
        }
    }
}
