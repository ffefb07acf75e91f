/*
 * Shows party-cancellation notices in the confirm dialog layout and does nothing on the positive
 * button, so only the negative path still parses the payload.
 */
package com.evlanix.shaiwei.notification;

import com.evlanix.shaiwei.R;

public class PartyCanceledNotificationHandler extends DefaultNotificationHandler {

    public PartyCanceledNotificationHandler(String title, String detail) {
        super(title, detail);

    }

    @Override
    protected int getDialogLayout() {
        return R.layout.dialog_notification_arrive_confirm;
    }

    @Override
    protected void onPositive() {
    }
}
