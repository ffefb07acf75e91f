/*
 * Chooses a handler for a pushed notification by reading event_type from the detail JSON.
 * Party-deletion events get PartyCanceledNotificationHandler, and every other type, including a
 * missing field that optInt reads as 0, gets the default handler.
 */
package com.evlanix.shaiwei.notification;

import com.evlanix.shaiwei.model.Notification;

import org.json.JSONObject;

public class NotificationHandlerFactory {

    /**
     * Throws when detail is not a valid JSON object, because the JSONObject constructor fails on
     * it.
     */
    public static DefaultNotificationHandler create(String title, String detail) throws Exception {
        DefaultNotificationHandler handler = null;
        int type = new JSONObject(detail).optInt("event_type");
        switch (type) {
            case Notification.T_PARTY_DELETE:
                handler = new PartyCanceledNotificationHandler(title, detail);
                break;
            default:
                handler = new DefaultNotificationHandler(title, detail);
                break;
        }
        return handler;
    }
}
