/*
 * Checks that a RefreshableExpandListView asks its listener for a refresh only after a long enough
 * downward pull, and reports the query finished once the adapter's data changes. The adapter also
 * acts as the listener and logs each callback in calls. pull sends a complete down, move and up
 * gesture.
 */
package com.evlanix.android.gui.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshableExpandListViewTest {
    /** An empty adapter that logs the list's calls and leaves its refreshes open. */
    static class Adapter extends BaseExpandableListAdapter implements RefreshableExpandListView.RefreshableListViewListener {
        /**
         * Callbacks in arrival order, for example "query true" for a refresh request.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public boolean onRefreshOrMore(RefreshableExpandListView listView, boolean isRefresh) {
            calls.add("query " + isRefresh);
            return false;
        }

        @Override
        public boolean onQueryFinished(boolean isRefresh) {
            calls.add("finished " + isRefresh);
            return true;
        }

        /**
         * With no groups the list never asks for group or child views, so those methods can return
         * null.
         */
        @Override public int getGroupCount() { return 0; }
        @Override public int getChildrenCount(int group) { return 0; }
        @Override public Object getGroup(int group) { return null; }
        @Override public Object getChild(int group, int child) { return null; }
        @Override public long getGroupId(int group) { return group; }
        @Override public long getChildId(int group, int child) { return child; }
        @Override public boolean hasStableIds() { return false; }
        @Override public View getGroupView(int group, boolean expanded, View view, ViewGroup parent) { return null; }
        @Override public View getChildView(int group, int child, boolean last, View view, ViewGroup parent) { return null; }
        @Override public boolean isChildSelectable(int group, int child) { return false; }
    }

    private static void pull(View view, float distance) {
        // Events are timed 0, 10 and 20 ms, and the move and up share the same y. For example,
        // distance 400 moves the touch from y 10 to y 410 and releases there.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
    }

    @Test
    public void aLongPullDownRefreshesUntilTheAdapterChanges() {
        RefreshableExpandListView list = new RefreshableExpandListView(Robolectric.buildActivity(Activity.class).setup().get(), null);
        Adapter adapter = new Adapter();
        list.setAdapter(adapter);

        pull(list, 20);
        // A 20-pixel pull stays under the threshold, so neither callback fires.
        assertEquals(new ArrayList<String>(), adapter.calls);

        pull(list, 400);
        // Only the query fires; returning false left the refresh unfinished, so no "finished"
        // entry follows yet.
        assertEquals(List.of("query true"), adapter.calls);

        adapter.notifyDataSetChanged();
        // The data change closes the open refresh, reported with isRefresh true.
        assertEquals(List.of("query true", "finished true"), adapter.calls);
    }
}
