package com.evlanix.shaiwei;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;

import com.evlanix.android.gui.page.PageActivity;

import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.server.StandinServer;

/** Starts the app as Android would, against one in-process server stand-in for the whole run. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected static final StandinServer server;

    static {
        try {
            String backend = System.getProperty("shaiwei.backend");
            server = new StandinServer(Integer.parseInt(backend.substring(backend.indexOf(':') + 1))).start();
        } catch (Exception e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    protected ActivityController<MainActivity> controller;

    protected MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    protected void idleUntil(String what, BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what + ", page " + page());
    }

    protected Fragment page() {
        return controller.get().getFragmentManager().findFragmentById(com.evlanix.android.R.id.container);
    }
}
