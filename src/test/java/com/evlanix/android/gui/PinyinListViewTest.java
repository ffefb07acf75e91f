/*
 * Checks that touching a letter on a PinyinListView's side bar scrolls the list to the first row
 * of that letter's group. A subclass supplies 120 items, 40 each under c, a and b in that order,
 * grouped by PinyinGroupFactory. The test touches the bar at the height of its third letter and
 * expects the list to start at row 80, after the 40 a rows and the 40 b rows.
 */
package com.evlanix.android.gui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.MotionEvent;

import com.evlanix.model.grouplist.GroupModel;
import com.evlanix.model.grouplist.PinyinGroupFactory;
import com.evlanix.model.grouplist.TextGroupModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PinyinListViewTest {
    /**
     * Minimal item that stores whatever group PinyinGroupFactory assigns through setGroup;
     * getTextGroup casts, so it expects that group to be a TextGroupModel.
     */
    static class Item implements PinyinGroupFactory.PinyinGroupItemModel {
        final String text;
        GroupModel group;

        Item(String text) {
            this.text = text;
        }

        @Override public GroupModel getGroup() { return group; }
        @Override public String getText() { return text; }
        @Override public TextGroupModel getTextGroup() { return (TextGroupModel) group; }
        @Override public void setGroup(GroupModel group) { this.group = group; }
    }

    /**
     * Overrides onCreateAdapter, so the view builds its list from the test items.
     */
    static class ListView extends PinyinListView {
        ListView(Context context) {
            super(context, null, 0);
        }

        @Override
        protected PinyinListAdapter<?> onCreateAdapter() {
            List<Item> items = new ArrayList<>();
            // Letters are added out of order, so the expected row 80 depends on the groups being
            // sorted, not on insertion order.
            for (String letter : new String[] {"c", "a", "b"}) {
                for (int i = 0; i < 40; i++) {
                    items.add(new Item(letter + i));
                }
            }
            PinyinListAdapter<Item> adapter = new PinyinListAdapter<>(mContext);
            adapter.setList(items, new PinyinGroupFactory<Item>().group(items));
            return adapter;
        }
    }

    @Test
    public void touchingALetterScrollsToItsGroup() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ListView view = new ListView(activity);
        activity.setContentView(view);
        // Idling runs layout and pending posts, so the side bar has a real height before the touch
        // y is computed from it.
        shadowOf(Looper.getMainLooper()).idle();

        // the third of the bar's three letters, C: the groups sort A, B, C, so C starts at row 80
        float y = view.mSideBar.getHeight() * 5 / 6f;
        // A single ACTION_DOWN at x 5 is all the bar receives; the assertion shows this is enough
        // to trigger the jump.
        view.mSideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        // Runs anything the touch queued on the main looper before the list position is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(80, view.mSortListView.getFirstVisiblePosition());
    }
}
