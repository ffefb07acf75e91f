/*
 * Covers three pieces the main page's lists rely on: the shared list adapter's notifications after
 * a removal, the search for a parent view of a given type, and a recyclable list letting go of its
 * adapter.
 */
package com.evlanix.shaiwei.gui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.evlanix.shaiwei.utils.ViewUtil;
import com.evlanix.shaiwei.view.RestorableRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** the lists of the main page: a row tap's position, the listener among its parents, the adapter */
@RunWith(RobolectricTestRunner.class)
public class BaseListFragmentTest {

    @Test
    public void removingARowBindsTheRowsBelowItAgain() {
        // The abstract adapter needs only view holders, and a bare View is enough because nothing
        // here lays rows out.
        BaseListFragment.BaseListAdapter<String> adapter = new BaseListFragment.BaseListAdapter<String>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new View(parent.getContext())) { };
            }
        };
        // The list is filled before the observer is registered, so the notifications from filling
        // it are not recorded.
        adapter.refreshWith(List.of("a", "b", "c"));
        List<String> changed = new ArrayList<>();
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                changed.add(positionStart + "+" + itemCount);
            }
        });
        adapter.removeItem("a");
        // Removing "a" at position 0 reports one change starting at 0 and covering two rows, "b"
        // and "c", which moved up.
        assertEquals(List.of("0+2"), changed);
    }

    @Test
    public void noParentOfTheTypeAsked() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        // None of the view's parents in the activity's window is a ListView, so the search yields
        // null.
        assertNull(ViewUtil.findParent(view, ListView.class));
    }

    @Test
    public void aListLetsGoOfItsAdapter() {
        RestorableRecyclerView list = new RestorableRecyclerView(Robolectric.buildActivity(Activity.class).setup().get());
        // A null adapter is accepted and is then reported back as null.
        list.setAdapter(null);
        assertNull(list.getAdapter());
    }
}
