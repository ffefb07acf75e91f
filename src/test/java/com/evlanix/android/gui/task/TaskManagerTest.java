/*
 * Checks that TaskManager.startUiSafeTask calls a method named by a string on a target object with
 * the given arguments. The listener must get the return value as TYPE_FINISHED, or the thrown
 * exception as TYPE_ERROR, on the main thread.
 */
package com.evlanix.android.gui.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlanix.android.gui.task.TaskListener.TaskMessage;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskManagerTest {

    public static class Manager {
        public Object deleteComment(long id, boolean isSubComment) {
            // Sub-comment ids come back one higher, so 5L with true must yield 6L, which proves
            // both arguments arrived.
            return isSubComment ? id + 1 : id;
        }

        public Object execute() throws IOException {
            throw new IOException("offline");
        }
    }

    @Test
    public void reportsTheResultOrWhatWasThrownOnTheUiThread() throws Exception {
        final Map<Integer, Object> got = new HashMap<>();
        // Results are stored by message type, so a second message of the same type would replace
        // the first.
        TaskListener listener = message -> {
            assertSame(Looper.getMainLooper().getThread(), Thread.currentThread());
            got.put(message.getMessageType(), message.getMessage());
            return null;
        };
        TaskManager.sTheOne.startUiSafeTask(new Manager(), "deleteComment", new Object[] {5L, true}, listener, false);
        // null arguments for a method that takes none.
        TaskManager.sTheOne.startUiSafeTask(new Manager(), "execute", null, listener, false);

        // Polls up to 500 times at 10 ms (about 5 s), idling the main looper each time so posted
        // results get delivered, and stops once both have arrived.
        for (int i = 0; i < 500 && got.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(6L, got.get(TaskMessage.TYPE_FINISHED));
        // The cast requires the listener to receive the IOException itself, not a wrapper.
        assertEquals("offline", ((IOException) got.get(TaskMessage.TYPE_ERROR)).getMessage());
    }
}
