/*
 * Watches the accelerometer and calls the listener's onFocus after the device moves.
 * onSensorChanged only copies the latest x, y and z readings into fields. A background thread
 * wakes once a second and compares those fields with a saved reference. When any axis differs by
 * at least 0.5, it makes the current readings the new reference and fires onFocus. register starts
 * both the sensor listener and the thread, and unregister stops both. The three reading fields are
 * the state the sensor callback and the thread share.
 */
package com.evlanix.video.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

public class CameraSensor implements SensorEventListener {
    public static final String TAG = "CameraSensor";

    private SensorManager sensorManager;
    private Sensor accelerometer;
    private float currentX;
    private float currentY;
    private float currentZ;
    /**
     * Per-axis change, in accelerometer units, that counts as movement.
     */
    private final float D_VALUE = 0.5f;
    private CameraSensorListener listener;
    private AccelerationDetectorThread detectorThread;

    public interface CameraSensorListener{
        void onFocus();
    }

    public CameraSensor(Context context, CameraSensorListener listener) {
        this.listener = listener;
        sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);

        // Without a sensor service detectorThread stays null and register does nothing.
        if(sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            detectorThread = new AccelerationDetectorThread();
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        currentX = event.values[0];
        currentY = event.values[1];
        currentZ = event.values[2];

        Log.v(TAG, String.format("sensor value changed:x=%f,y=%f,z=%f",currentX,currentY,currentZ));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public void register(){
        // With no listener nothing is registered, because the thread would call listener.onFocus.
        if(listener != null) {
            if(sensorManager != null) {
                sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
                // A Thread can be started only once, so a register() after unregister() starts a
                // new one.
                if (detectorThread.getState() != Thread.State.NEW) {
                    detectorThread = new AccelerationDetectorThread();
                }
                detectorThread.start();
            }
        }
    }

    public void unregister(){
        if(sensorManager != null){
            sensorManager.unregisterListener(this);
        }

        if(detectorThread != null){
            // Ends the loop; an interrupted sleep returns without a last comparison.
            detectorThread.interrupt();
        }
    }

    class AccelerationDetectorThread extends Thread {
        private float x;
        private float y;
        private float z;
        /**
         * volatile so that interrupt, called from another thread, is seen by the run loop.
         */
        private volatile boolean loop;

        public AccelerationDetectorThread() {
        }

        @Override
        public synchronized void start() {
            // Set before super.start so that run sees the loop enabled from its first check.
            loop = true;
            super.start();
        }

        @Override
        public void run() {
            while (loop){
                try {
                    // Readings are compared only once a second, so changes that come and go
                    // between checks are never seen.
                    Thread.sleep(1000);
                }catch (InterruptedException e){
                    return;
                }

                // An all-zero reference means no baseline yet, so the first tick only records the
                // current readings.
                if(x == 0.0f && y == 0.0f && z == 0.0f){
                    x = currentX;
                    y = currentY;
                    z = currentZ;
                }else{
                    // Example: reference (0.1, 9.8, 0.2) and current (0.1, 9.1, 0.2) give dy =
                    // 0.7, which is at least 0.5, so onFocus fires.
                    float dx = Math.abs(currentX - x);
                    float dy = Math.abs(currentY - y);
                    float dz = Math.abs(currentZ - z);

                    // a noticeable movement of the device triggers a refocus
                    if(dx >= D_VALUE || dy >= D_VALUE || dz >= D_VALUE ){
                        // Moving the reference to the new position makes one movement fire onFocus
                        // once, not on every later tick.
                        x = currentX;
                        y = currentY;
                        z = currentZ;
                        Log.i(TAG, "onFocus");
                        // Runs on the detector thread, not the main thread.
                        listener.onFocus();
                    }
                }
            }
        }

        @Override
        public void interrupt() {
            super.interrupt();
            // If the thread was not sleeping when interrupted, the loop still ends at its next
            // check, or the next sleep throws at once.
            loop = false;
        }
    }
}
