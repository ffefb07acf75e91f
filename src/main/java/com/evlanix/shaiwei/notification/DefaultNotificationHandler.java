/*
 * Decides how a pushed notification is shown. handle() checks whether the app's current activity
 * is running: if it is, a modal dialog shows the title; if not, the detail payload is queued and a
 * numbered launcher shortcut is updated. The button that closes the dialog chooses onPositive or
 * onNegative, and both hand the detail to NotificationLoader. Subclasses change the layout, the
 * positive button id or the two callbacks. Because the constructor is protected, code outside this
 * package gets instances through NotificationHandlerFactory.
 */
package com.evlanix.shaiwei.notification;

import android.graphics.Color;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.app.Application;
import com.evlanix.android.gui.AppShortCutUtil;
import com.evlanix.android.gui.BlockSelectorDialog;
import com.evlanix.android.utils.ThreadUtility;
import com.evlanix.shaiwei.MainActivity;
import com.evlanix.shaiwei.NotifyReceiver;
import com.evlanix.shaiwei.R;
import com.evlanix.shaiwei.ShaiweiApplication;
import com.evlanix.shaiwei.model.NotificationLoader;

public class DefaultNotificationHandler {

    protected String title;
    protected String detail;

    protected DefaultNotificationHandler(String title, String detail) {
        this.title = title;
        this.detail = detail;
    }

    /**
     * Marked final, so subclasses cannot change the foreground or background choice, only the
     * steps behind it.
     */
    public final void handle() {
        if (ShaiweiApplication.isCurrentActivityRunning()) {
            handleForeground();
        } else {
            handleBackground();
        }
    }

    protected void handleForeground() {
        // The dialog is built on the UI thread after 200 ms. The id that doModal returns is
        // compared with getPositiveID(), so any other button counts as negative.
        ThreadUtility.postOnUiThreadDelayed(new Runnable() {
            @Override
            public void run() {
                BlockSelectorDialog dialog = new BlockSelectorDialog(getDialogLayout());
                // Only the title is bound, into the view keyed "title"; the detail text is not
                // shown in the dialog.
                dialog.addSetInfors(new BlockSelectorDialog.SetInfo("title", title, TextView.class));
                dialog.setGravity(Gravity.CENTER);
                dialog.setLayoutWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.setWindowAnimations(android.R.anim.fade_in);
                dialog.setBackgroundColor(Color.WHITE);
                if (dialog.doModal() == getPositiveID()) {
                    onPositive();
                } else {
                    onNegative();
                }
            }
        }, 200);
    }

    protected void handleBackground() {
        // The badge shows the queue size after this message is added, e.g. two already pending
        // gives "3". MainActivity parses the queued messages as their data.
        NotifyReceiver.sPendingMessages.add(detail);
        int size = NotifyReceiver.sPendingMessages.size();
        AppShortCutUtil.addNumShortCut(Application.instance(), MainActivity.class, R.drawable.ic_launcher, true,
                String.valueOf(size), false);
    }

    @LayoutRes
    protected int getDialogLayout() {
        return R.layout.dialog_notification_arrive;
    }

    @IdRes
    protected int getPositiveID() {
        return R.id.checkButton;
    }

    protected void onPositive() {

        // The positive path passes true and the current activity, while onNegative parses the same
        // detail with the shorter overload.
        NotificationLoader.sTheOne.parsePushedNotifications(detail, true, ShaiweiApplication.getCurrentActivity());
    }

    protected void onNegative() {
        NotificationLoader.sTheOne.parsePushedNotifications(detail);
    }
}
