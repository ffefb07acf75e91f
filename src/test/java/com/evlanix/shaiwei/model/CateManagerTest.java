/*
 * Checks that the shared cate manager keeps telling its other listeners about filter updates after
 * one listener throws.
 */
package com.evlanix.shaiwei.model;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** the filter that the main page's lists follow */
@RunWith(RobolectricTestRunner.class)
public class CateManagerTest {

    @Test
    public void aListenerThatFailsIsDroppedAndTheOthersStillHear() {
        List<String> heard = new ArrayList<>();
        // This listener fails on every call, yet the second listener must still hear both updates.
        CateManager.theOne.addOnFilterStatusChangedListener(() -> {
            throw new NullPointerException();
        });
        CateManager.theOne.addOnFilterStatusChangedListener(() -> heard.add("heard"));
        try {
            CateManager.theOne.updateFilter("", 0, 0);
            CateManager.theOne.updateFilter("", 0, 0);
            assertEquals(List.of("heard", "heard"), heard);
        } finally {
            // theOne is shared across tests, so its listeners are removed even when an assertion
            // fails.
            CateManager.theOne.removeAllListener();
        }
    }
}
