/*
 * Exercises PageActivity's static page stack, read directly through mPageStacks, while the page
 * being shown is found as the fragment in R.id.container. setPage with true pushes a page and with
 * false replaces the top one. goPreviousPage pops unless the page's onGoPreviousPage returns true,
 * and finishes the host when one page is left. goBackToPage pops down to a stacked page of the
 * given class and creates that page's view again. When no page of that class is stacked, a new
 * instance ends up as the only page. Changes to the fragments apply once the main looper is idled.
 */
package com.evlanix.android.gui.page;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evlanix.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = PageStackTest.App.class)
public class PageStackTest {

    public static class App extends com.evlanix.android.app.Application {
    }

    public static class Host extends PageActivity {
    }

    public static class PageA extends ActionBarPage {
        @Override
        public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }

        /**
         * PageA keeps its view while covered; the first test checks that a has the same view after
         * c is popped. PageB does not, and the second test sees a new view for b.
         */
        @Override
        protected boolean onRetainCustomView() {
            return true;
        }
    }

    public static class PageB extends ActionBarPage {
        @Override
        public View onCreatePageView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new FrameLayout(getActivity());
        }
    }

    public static class PageC extends ActivityPage {
        /**
         * Set by the test to make onGoPreviousPage refuse the step back.
         */
        boolean keep;

        @Override
        public boolean onGoPreviousPage() {
            return keep;
        }
    }

    private Host host;

    @Before
    public void startHost() {
        host = Robolectric.buildActivity(Host.class).setup().get();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object shown() {
        return host.getFragmentManager().findFragmentById(R.id.container);
    }

    @Test
    public void setPageReplacesOrPushesAndBackStepsDown() {
        PageA a = new PageA();
        PageB b = new PageB();
        PageC c = new PageC();
        PageActivity.setPage(a, false);
        idle();
        View viewOfA = a.getView();
        PageActivity.setPage(b, true);
        // Both calls come before idling: b is pushed, then replaced by c, so b never remains on
        // the stack.
        PageActivity.setPage(c, false);
        idle();
        assertEquals(asList(a, c), PageActivity.mPageStacks);
        assertSame(c, shown());

        c.keep = true;
        // keep is true, so the step back is refused and the stack stays [a, c].
        PageActivity.goPreviousPage();
        idle();
        assertEquals(asList(a, c), PageActivity.mPageStacks);

        c.keep = false;
        PageActivity.goPreviousPage();
        idle();
        assertEquals(asList(a), PageActivity.mPageStacks);
        assertSame(a, PageActivity.getCurrentPage());
        assertSame(viewOfA, a.getView());

        // With only a left, going back finishes the host instead of popping; no idle is needed
        // before the check.
        PageActivity.goPreviousPage();
        assertTrue(host.isFinishing());
    }

    @Test
    public void popsUpToAPageOrGoesBackToIt() {
        PageA a = new PageA();
        PageB b = new PageB();
        PageActivity.setPage(a, false);
        PageActivity.setPage(b, true);
        PageActivity.setPage(new PageC(), true);
        idle();
        View viewOfB = b.getView();
        // Pops the PageC above b. b does not retain its view, so it gets a new one.
        PageActivity.goBackToPage(PageB.class);
        idle();
        assertEquals(asList(a, b), PageActivity.mPageStacks);
        assertSame(b, shown());
        assertNotSame(viewOfB, b.getView());

        // Removes b, leaving a as the only and shown page.
        PageActivity.popupPage(PageB.class);
        idle();
        assertEquals(asList(a), PageActivity.mPageStacks);
        assertSame(a, shown());

        // No PageC is on the stack here, so a new PageC becomes the only page and a is gone.
        PageActivity.goBackToPage(PageC.class);
        idle();
        assertEquals(1, PageActivity.mPageStacks.size());
        assertTrue(PageActivity.mPageStacks.get(0) instanceof PageC);
        assertSame(PageActivity.mPageStacks.get(0), shown());
    }
}
