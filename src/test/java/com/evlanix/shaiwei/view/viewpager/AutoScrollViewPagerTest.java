/*
 * Checks AutoScrollViewPager's timer on a three-page adapter with a 3000 ms interval.
 * Robolectric's main looper is advanced by hand; the pager must turn one page as each interval
 * ends and go from the last page back to the first. A second test stops the scrolling from inside
 * onPageSelected and expects no further pages.
 */
package com.evlanix.shaiwei.view.viewpager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AutoScrollViewPagerTest {

    /**
     * JUnit makes a new instance for each test method, so this field and the initialiser below
     * give every test a fresh pager on page 0.
     */
    private final AutoScrollViewPager pager = new AutoScrollViewPager(RuntimeEnvironment.getApplication(), null);

    {
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = new View(container.getContext());
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        pager.setInterval(3000);
        pager.setScrollDurationFactor(2);
    }

    /**
     * Runs every main-looper task that falls due within the next ms milliseconds of the paused
     * clock, so the timer's messages fire at exact times.
     */
    private void wait(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pagesOnEveryIntervalAndWrapsToTheFirst() {
        pager.startAutoScroll();
        // At 2999 ms nothing has fired yet; the turns come at exactly 3000, 6000 and 9000 ms, and
        // the one at 9000 takes page 2 back to 0.
        wait(2999);
        assertEquals(0, pager.getCurrentItem());
        wait(1);
        assertEquals(1, pager.getCurrentItem());
        wait(3000);
        assertEquals(2, pager.getCurrentItem());
        wait(3000);
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void stopsWhenAPageChangeStopsIt() {
        pager.addOnPageChangeListener(new android.support.v4.view.ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pager.stopAutoScroll();
            }
        });
        pager.startAutoScroll();
        // 9000 ms would allow three turns, so still being on page 1 shows that the stop made in
        // the first onPageSelected holds.
        wait(9000);

        assertEquals(1, pager.getCurrentItem());
        assertFalse(pager.isAutoScroll());
    }
}
