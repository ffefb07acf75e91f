/*
 * Checks that BasicStorage writes strings and longs so that a second instance on the same context
 * reads them back, and that del removes a key so reads get the caller's default.
 */
package com.evlanix.app;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicStorageTest {

    @Test
    public void valuesOutliveTheStorageAndDelForgetsThem() {
        BasicStorage storage = new BasicStorage(RuntimeEnvironment.getApplication());
        storage.put("user_default_city", "{\"id\":1}");
        storage.put("timer.start", 1234L);
        storage.put("other.start", 99L);
        storage.del("other.start");

        // A fresh instance can only see the values through persisted storage, not through the
        // first object's memory.
        BasicStorage again = new BasicStorage(RuntimeEnvironment.getApplication());
        assertEquals("{\"id\":1}", again.getString("user_default_city", null));
        assertEquals(1234L, again.getLong("timer.start", 0L));
        // 0L is the default passed in, returned because "other.start" was deleted.
        assertEquals(0L, again.getLong("other.start", 0L));
    }
}
