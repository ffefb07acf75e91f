package com.evlanix.shaiwei;

import com.evlanix.app.Application;

import java.lang.reflect.Field;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

/**
 * Robolectric creates the app anew for every test in one process, which a real device never does:
 * forget the previous test's app context so that the new one may register itself.
 */
public class OneAppPerTest implements TestEnvironmentLifecyclePlugin {
    @Override
    public void onSetupApplicationState() {
        try {
            Field only = Application.class.getDeclaredField("sApplication");
            only.setAccessible(true);
            only.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
