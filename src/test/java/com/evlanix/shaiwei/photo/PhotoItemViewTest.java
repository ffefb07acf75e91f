/*
 * Checks that a reused PhotoItemView shows the selection of the Photos object it now holds, and
 * that toggling the cell writes the choice through to that Photos.
 */
package com.evlanix.shaiwei.photo;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoItemViewTest {

    @Test
    public void aRecycledCellShowsTheStateOfItsNewPhoto() {
        PhotoItemView cell = new PhotoItemView(RuntimeEnvironment.getApplication());
        Photos first = new Photos(1, "/a.jpg");
        Photos second = new Photos(2, "/b.jpg");

        cell.setPhoto(first);
        cell.toggle();
        assertTrue(cell.isChecked());
        assertTrue(first.isSelect());

        // The second photo was never toggled, so a cell showing it must not keep the first photo's
        // checked state.
        cell.setPhoto(second);
        assertFalse(cell.isChecked());
        cell.setPhoto(first);
        assertTrue(cell.isChecked());
    }
}
