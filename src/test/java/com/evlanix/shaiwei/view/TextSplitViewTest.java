/*
 * Checks that TextSplitView makes one TextView child per adapter item. A tap on an item that is
 * not selected must select it, recolour both items and tell the listener once. A second tap on the
 * item already selected must do nothing.
 */
package com.evlanix.shaiwei.view;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TextSplitViewTest {

    /**
     * Opaque white marks the selected item and half-transparent white (alpha 0x7F) the others, so
     * the text colours alone show which item is selected.
     */
    private static final int SELECTED = 0xFFFFFFFF;
    private static final int UNSELECTED = 0x7FFFFFFF;

    @Test
    public void aTapOnAnotherItemSelectsItAndTellsTheListener() {
        TextSplitView view = new TextSplitView(RuntimeEnvironment.getApplication());
        view.setAdapter(new TextSplitView.Adapter() {
            public int getItemCount() { return 2; }
            public String getItem(int position) { return position == 0 ? "video" : "photo"; }
            public int getSelectedColor() { return SELECTED; }
            public int getUnSelectColor() { return UNSELECTED; }
            public int getTextSize() { return 16; }
        });
        final List<Integer> changes = new ArrayList<>();
        view.setItemSelectedChangeListener(changes::add);
        // The listener is set first, yet exactly one change is expected in the end, from the tap
        // on item 1, so this call must not reach the listener.
        view.setCurrentItem(0);

        view.getChildAt(1).performClick();
        view.getChildAt(1).performClick();

        assertEquals(1, changes.size());
        assertEquals(1, (int) changes.get(0));
        assertEquals(UNSELECTED, ((TextView) view.getChildAt(0)).getCurrentTextColor());
        assertEquals(SELECTED, ((TextView) view.getChildAt(1)).getCurrentTextColor());
    }
}
