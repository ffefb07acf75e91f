/*
 * Checks the view caching in `CommonPagerAdapter` through a small anonymous subclass that counts
 * generated views and records which item each bind used. A view is generated once per position and
 * bound again each time it is instantiated. `removeView` shifts the cached views of later
 * positions down by one, and `notifyDataSetChanged` drops the cache. The real `ViewPager` only
 * serves as the container passed to the adapter.
 */
package com.evlanix.shaiwei.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CommonPagerAdapterTest {

    /**
     * A mutable copy, so a test can remove an item and `getCount` shrinks to match.
     */
    private final List<String> items = new ArrayList<>(Arrays.asList("a", "b", "c"));
    /**
     * Counts calls to `generateView` across the whole test.
     */
    private int generated;
    /**
     * Records the item each bind used, one entry per bind, for example `["b", "b"]` after the same
     * page is instantiated twice.
     */
    private final List<String> bound = new ArrayList<>();

    private final CommonPagerAdapter adapter = new CommonPagerAdapter() {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public View generateView(int position) {
            generated++;
            return new View(RuntimeEnvironment.getApplication());
        }

        @Override
        public void bindView(View view, int position) {
            bound.add(items.get(position));
        }
    };

    private final ViewPager pager = new ViewPager(RuntimeEnvironment.getApplication());

    @Test
    public void generatesOnceAndBindsEachTimeAPageIsShown() {
        // Before any instantiation there is no cached view for a position.
        assertNull(adapter.getView(1));
        View first = (View) adapter.instantiateItem(pager, 1);
        adapter.destroyItem(pager, 1, first);
        // Destroying a page and instantiating it again must reuse the cached view without
        // generating a new one, binding it a second time.
        View again = (View) adapter.instantiateItem(pager, 1);

        assertSame(first, again);
        assertSame(first, adapter.getView(1));
        assertEquals(1, generated);
        assertEquals(Arrays.asList("b", "b"), bound);
    }

    @Test
    public void removeViewMovesTheLaterPagesDown() {
        View a = (View) adapter.instantiateItem(pager, 0);
        View b = (View) adapter.instantiateItem(pager, 1);
        View c = (View) adapter.instantiateItem(pager, 2);

        // The item is removed from the data before `removeView`, so the count and the shifted
        // cache agree.
        items.remove(1);
        adapter.removeView(pager, 1);

        assertSame(a, adapter.getView(0));
        assertSame(c, adapter.getView(1));
        assertNull(adapter.getView(2));
        // The removed view must be detached from the pager and reported as `POSITION_NONE`, while
        // `c` now sits at position 1.
        assertEquals(-1, pager.indexOfChild(b));
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(b));
        assertEquals(1, adapter.getItemPosition(c));
    }

    @Test
    public void aDataChangeMakesNewViews() {
        View old = (View) adapter.instantiateItem(pager, 0);
        // After a data change, the old view is no longer cached or positioned, and instantiating
        // position 0 produces a different view.
        adapter.notifyDataSetChanged();

        assertNull(adapter.getView(0));
        assertEquals(PagerAdapter.POSITION_NONE, adapter.getItemPosition(old));
        assertNotSame(old, adapter.instantiateItem(pager, 0));
    }
}
