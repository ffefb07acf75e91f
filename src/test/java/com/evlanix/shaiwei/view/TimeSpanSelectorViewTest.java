/*
 * Builds a TimeSpanSelectorView through TimeSpanViewSetupMethodImpl with five spans of four hours
 * each (0–3, 4–7, up to 16–19). The test taps the fifth span and expects getTimeSpanCalendars to
 * return one time whose hour is at least 16.
 */
package com.evlanix.shaiwei.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.view.TimeSpanSelectorView.TimeSpanViewSetupMethodImpl;
import com.evlanix.shaiwei.view.TimeSpanSelectorView.TimeSpanViewSetupMethodImpl.TimeSpanViewItemInfo;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeSpanSelectorViewTest {

    @Test
    public void theFifthSpanTappedIsTheOneChosen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TimeSpanSelectorView view = new TimeSpanSelectorView(activity);
        List<TimeSpanViewItemInfo> spans = new ArrayList<>();
        for (int i = 0; i < 5; i++) {
            spans.add(new TimeSpanViewItemInfo(R.drawable.ic_date_morning_on, R.drawable.ic_date_morning_off, 4 * i, 4 * i + 3));
        }
        TimeSpanViewSetupMethodImpl setup = new TimeSpanViewSetupMethodImpl(activity, view, spans);

        // Finding the fifth span by id 4 assumes the setup gives each span view its list position
        // as id; span 4 runs from hour 16 to 19.
        view.findViewById(4).performClick();

        List<Calendar> times = setup.getTimeSpanCalendars();
        assertEquals(1, times.size());
        assertTrue(times.get(0).get(Calendar.HOUR_OF_DAY) >= 16);
    }
}
