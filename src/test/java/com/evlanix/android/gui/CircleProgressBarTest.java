/*
 * Inflates a layout containing a CircleProgressBar and checks that the bar took its progress, ring
 * width, indicator color and text size from the XML.
 */
package com.evlanix.android.gui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.evlanix.shaiwei.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleProgressBarTest {

    @Test
    public void readsItsAttributesFromALayout() {
        Application app = RuntimeEnvironment.getApplication();
        View window = LayoutInflater.from(app).inflate(R.layout.dialog_uploading_photo, null);
        CircleProgressBar bar = (CircleProgressBar) window.findViewById(R.id.circleProgressBar);

        assertEquals(0f, bar.getProgress(), 0f);
        assertEquals(12f, bar.getCircleWidth(), 0f);
        assertEquals(0xFF2196F3, bar.getIndicatorColor());
        // The size is expected in pixels: 16 multiplied by scaledDensity and truncated by the
        // cast.
        assertEquals((int) (16 * app.getResources().getDisplayMetrics().scaledDensity), bar.getTextFontSize());
    }
}
