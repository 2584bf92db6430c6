/*
 * Detects side-to-side shakes from the first value of each sensor event and reports each one with
 * a direction to one listener. startListening registers only while the shake preference is on.
 * onSensorChanged samples at most every 100 ms and counts fast moves, reporting on the third one.
 * stopListening unregisters.
 */
package com.melnolin.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.melnolin.framework.core.PrefsStore;

public class ShakeShuffleSensor implements SensorEventListener {

    private Context context;
    private SensorManager sensorManager;
    private boolean listening;
    private ShakeShuffleSensor.OnShakeListener shakeListener;
    private int shakeCount;
    /**
     * Time of the last move fast enough to count; a gap of more than 500 ms resets shakeCount.
     */
    private long lastMoveTime;
    /**
     * Time of the last reported shake; reports are at least 1000 ms apart.
     */
    private long lastShakeTime;
    /**
     * Starts at 0, so the first sample after construction spans the whole clock and never counts
     * as a move.
     */
    private long lastSampleTime;
    private float lastAccelX;

    public ShakeShuffleSensor(Context context) {
        listening = false;
        shakeCount = 0;
        lastAccelX = -1F;
        this.context = context;
        sensorManager = (SensorManager) this.context.getSystemService("sensor");
    }

    public void startListening() {
        // The listening flag keeps a second call from registering twice.
        if (!listening) {
            if (PrefsStore.getInstance().getBooleanOr("setting_shakechangesong", true) && sensorManager != null) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(1), 2);
                shakeCount = 0;
                lastAccelX = -1F;
                listening = true;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == 1) {
            long now = System.currentTimeMillis();
            if (now - lastMoveTime > 500L) {
                shakeCount = 0;
            }
            // Events less than 100 ms after the last kept sample are dropped, not averaged.
            if (now - lastSampleTime > 100L) {
                // Example: a change of 20 over 150 ms gives 20 * 10000 / 150 = 1333, above 1100,
                // so it counts. A change of 15 gives 1000 and does not.
                long duration = now - lastSampleTime;
                float deltaX = event.values[0] - lastAccelX;
                // Three fast x-axis moves within the window count as one shake; direction picks previous or next
                if (Math.abs(deltaX) * 10000F / (float) duration > 1100F) {
                    // If the 1000 ms gap blocks a report, the count keeps growing, so the next
                    // fast move after the gap reports at once.
                    if (++shakeCount >= 3
                            && now - lastShakeTime > 1000L) {
                        lastShakeTime = now;
                        shakeCount = 0;
                        if (shakeListener != null) {
                            // Only the sign of this last change decides: negative gives 0, and
                            // anything else gives 1.
                            shakeListener.onShake(deltaX < 0F ? 0 : 1);
                        }
                    }
                    lastMoveTime = now;
                }
                lastSampleTime = now;
                lastAccelX = event.values[0];
            }
        }
    }

    public void setOnShakeListener(ShakeShuffleSensor.OnShakeListener listener) {
        shakeListener = listener;
    }

    public void stopListening() {
        if (listening && sensorManager != null) {
            sensorManager.unregisterListener(this);
            listening = false;
        }
    }

    public static interface OnShakeListener {

        public abstract void onShake(int i);
    }
}
