/*
 * Checks that NotificationHandlerFactory.create picks its handler class from the payload's
 * event_type, and that a payload which is not JSON makes it throw JSONException.
 */
package com.evlanix.shaiwei.notification;

import static com.evlanix.shaiwei.notification.NotificationHandlerFactory.create;
import static org.junit.Assert.assertEquals;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerFactoryTest {

    @Test
    public void aCancelledPartyGetsTheConfirmHandlerAndAnyOtherPayloadTheDefault() throws Exception {
        // Only event_type 12 gives PartyCanceledNotificationHandler; the neighbouring 11, and a
        // payload with no event_type at all, both fall back to DefaultNotificationHandler.
        assertEquals(PartyCanceledNotificationHandler.class, create("t", "{\"event_type\":12,\"value1\":3}").getClass());
        assertEquals(DefaultNotificationHandler.class, create("t", "{\"event_type\":11,\"value1\":3}").getClass());
        assertEquals(DefaultNotificationHandler.class, create("t", "{\"value1\":3}").getClass());
    }

    @Test(expected = JSONException.class)
    public void aPayloadThatIsNoJsonIsRefused() throws Exception {
        create("新好友", "新好友");
    }
}
