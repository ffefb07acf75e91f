/*
 * Checks ThreadUtility.runOnUiThreadBlocked in its two cases. Called on the main looper's thread
 * it runs the task at once; called from another thread it posts the task to the main looper and
 * blocks until the task has run. Robolectric runs the test on the main looper's thread, so the
 * test pumps that looper by hand while the worker waits.
 */
package com.evlanix.android.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilityTest {

    @Test
    public void runOnUiThreadBlockedRunsAtOnceOnTheUiThreadAndWaitsElsewhere() throws Exception {
        Thread ui = Looper.getMainLooper().getThread();
        List<Thread> ran = new CopyOnWriteArrayList<>();
        ThreadUtility.runOnUiThreadBlocked(() -> ran.add(Thread.currentThread()));
        // The size is already 1 right after the call, so the task ran synchronously, not through a
        // posted message.
        assertEquals(1, ran.size());

        List<Integer> seenAfterwards = new CopyOnWriteArrayList<>();
        Thread worker = new Thread(() -> {
            ThreadUtility.runOnUiThreadBlocked(() -> ran.add(Thread.currentThread()));
            seenAfterwards.add(ran.size());
        });
        worker.start();
        // The posted task runs only when the paused main looper is idled, so this loop pumps it
        // every 10 ms for up to 500 rounds (about 5 s) until the worker returns.
        for (int i = 0; i < 500 && worker.isAlive(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(ui, ran.get(0));
        assertEquals(ui, ran.get(1));
        // The worker saw 2 entries just after the call returned, so the call blocked until the UI
        // thread had run its task.
        assertEquals(2, (int) seenAfterwards.get(0));
    }
}
