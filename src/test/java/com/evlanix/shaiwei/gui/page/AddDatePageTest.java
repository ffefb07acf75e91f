/*
 * Checks that the date page flags a list of proposed times when any of them is fewer than fifteen
 * minutes ahead of now or already past, and that an empty list is not flagged.
 */
package com.evlanix.shaiwei.gui.page;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddDatePageTest {

    /**
     * Returns the current time moved by the given minutes; a negative value moves it back.
     */
    private static Calendar inMinutes(int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);
        return calendar;
    }

    @Test
    public void everyTimeMustBeFifteenMinutesAhead() {
        AddDatePage page = new AddDatePage();
        assertFalse(page.checkCalendarsPastOrNot(Arrays.asList(inMinutes(16), inMinutes(60 * 24))));
        // A time 14 minutes ahead is too soon, and that one early time flags the whole list even
        // though 60 minutes is fine.
        assertTrue(page.checkCalendarsPastOrNot(Arrays.asList(inMinutes(60), inMinutes(14))));
        assertTrue(page.checkCalendarsPastOrNot(Arrays.asList(inMinutes(-60))));
        assertFalse(page.checkCalendarsPastOrNot(new ArrayList<Calendar>()));
    }
}
