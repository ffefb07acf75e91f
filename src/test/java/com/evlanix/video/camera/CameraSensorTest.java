/*
 * Checks that a CameraSensor can be registered and unregistered twice in a row, as around a pause
 * and resume; with no assertions, only an exception fails it.
 */
package com.evlanix.video.camera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CameraSensorTest {

    @Test
    public void registersAgainAfterAPauseAndResume() {
        CameraSensor sensor = new CameraSensor(RuntimeEnvironment.getApplication(), () -> { });
        sensor.register();
        sensor.unregister();
        sensor.register();
        sensor.unregister();
    }
}
