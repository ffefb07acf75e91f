/*
 * Robolectric tests that each blocking dialog type's doModal() reports how the dialog ended. A
 * message button gives its button code, a cancel gives BUTTON_NEUTRAL, a tap on an icon dialog's
 * window gives BUTTON_POSITIVE, and a selector gives the id of the clicked view. Each test queues
 * its action with onDialog before calling doModal, because the dialog exists only after doModal
 * has been entered.
 */
package com.evlanix.android.gui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.evlanix.shaiwei.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** doModal() returns, on the UI thread, the code of the way its dialog was ended. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BlockDialogTest.App.class)
public class BlockDialogTest {
    public static class App extends com.evlanix.android.app.Application {
    }

    private Activity mActivity;

    @Before
    public void setUp() {
        mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs once doModal() has shown its dialog. */
    private static void onDialog(final DialogAction action) {
        // Posted rather than run now, because no dialog exists yet; the runnable runs only when
        // the main looper processes its queue after doModal has begun.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The most recently shown dialog is the one doModal just opened.
                action.run(ShadowDialog.getLatestDialog());
            }
        });
    }

    interface DialogAction {
        void run(Dialog dialog);
    }

    @Test
    public void aButtonOfAMessageReturnsItsCode() {
        onDialog(d -> d.findViewById(R.id.msg_dlg_negative_button).performClick());
        assertEquals(Dialog.BUTTON_NEGATIVE, new BlockMessageDialog(mActivity, "delete?", true).doModal());
    }

    @Test
    public void aCancelledDialogReturnsNeutral() {
        onDialog(Dialog::cancel);
        assertEquals(Dialog.BUTTON_NEUTRAL, new BlockMessageDialog(mActivity, R.string.confirm, false).doModal());
    }

    @Test
    public void aTapOnAnIconDialogOverTheCurrentActivityReturnsPositive() {
        onDialog(d -> d.getWindow().getDecorView().performClick());
        assertEquals(Dialog.BUTTON_POSITIVE, new BlockIconDialog(R.drawable.ok, "done").doModal());
    }

    @Test
    public void aSelectorBindsTextsByIdNameAndReturnsTheClickedViewsId() {
        // A one-element array lets the lambda hand back the text, since locals captured by a
        // lambda must be effectively final.
        final String[] shown = new String[1];
        onDialog(d -> {
            shown[0] = ((TextView) d.findViewById(R.id.failedTextView)).getText().toString();
            d.findViewById(R.id.retryBtn).performClick();
        });
        BlockSelectorDialog dialog = new BlockSelectorDialog(R.layout.dialog_uploading_photo_failed_retry);
        // The target view is named by its id name as a string, not by R.id; the assertion on
        // shown[0] proves the name was resolved and the text set.
        dialog.addSetInfors(new BlockSelectorDialog.SetInfo("failedTextView", "2 failed", TextView.class));

        assertEquals(R.id.retryBtn, dialog.doModal());
        assertEquals("2 failed", shown[0]);
    }
}
