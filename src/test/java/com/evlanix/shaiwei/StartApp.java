/*
 * Launches the app without a logged-in session, waits for the launcher page to hand over, and then
 * reports what is on screen. Each visible text is printed, and the window is laid out at 480×800
 * and saved as a PNG. The test asserts nothing; its output is the printed lines and the image
 * file.
 */
package com.evlanix.shaiwei;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.shaiwei.gui.page.SwLauncherPage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app (README: "Start the app"): the server stand-in runs, Android
 * (Robolectric) creates ShaiweiApplication and MainActivity, the launcher runs, and what the app
 * then shows is printed and drawn to target/screenshots/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        // Waiting until the page is no longer `SwLauncherPage` means the launcher has chosen where
        // to go, whichever page that turns out to be.
        idleUntil("the launcher to decide", () -> !(page() instanceof SwLauncherPage));
        System.out.println("page: " + page().getClass().getSimpleName() + ", title: " + activity.getTitle());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The decor view is measured and laid out at exactly 480×800 by hand. Without this, its
        // size would be zero and the draw would leave the bitmap empty.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // Native graphics mode, set on the class, is what makes this draw put real pixels into the
        // bitmap.
        root.draw(new Canvas(bitmap));
        File png = new File("target/screenshots/start.png");
        // Creates `target/screenshots` if needed; otherwise opening the output stream would fail
        // on a fresh checkout.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree in pre-order and prints each shown `TextView`. An empty field prints its hint
     * in brackets, so an empty login form shows as lines such as `[hint]`.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            TextView text = (TextView) view;
            System.out.println("  " + (text.length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
