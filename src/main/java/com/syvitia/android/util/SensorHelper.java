/*
 * Registers an accelerometer listener that turns each reading into a rotation angle and logs which
 * of four orientation bands the angle falls in. Call initSensor after construction. Each call
 * unregisters any earlier listener before registering a new one, so repeated calls keep only one
 * listener active.
 */
package com.syvitia.android.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class SensorHelper {

    private SensorManager sensorManager;// 管理器
    private Sensor accelerometer;// 传感器
    private Activity act;

    public SensorHelper(Activity act) {

        // initSensor dereferences act, so the helper must be constructed with a non-null Activity
        // before initSensor is called.
        if (act != null)
            this.act = act;

    }

    public void initSensor() {
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        sensorManager = (SensorManager) act.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (mySensorEventListener != null) {
            sensorManager.unregisterListener(mySensorEventListener);
        }
        mySensorEventListener = new OrientationSensorListener();
        // SENSOR_DELAY_UI sets the event rate; the listener stays registered until a later
        // initSensor call unregisters it.
        sensorManager.registerListener(mySensorEventListener, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    private OrientationSensorListener mySensorEventListener;

    public class OrientationSensorListener implements SensorEventListener {

        // Indices into the event.values array.
        private static final int _DATA_X = 0;
        private static final int _DATA_Y = 1;
        private static final int _DATA_Z = 2;

        /**
         * Orientation value used when no angle can be determined.
         */

        public static final int ORIENTATION_UNKNOWN = -1;

        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        public void onSensorChanged(SensorEvent event) {
            // All three readings are negated before the angle is computed.
            float x = -event.values[_DATA_X];
            float y = -event.values[_DATA_Y];
            float z = -event.values[_DATA_Z];
            // The squared length of the x-y component; comparing it with z squared avoids taking
            // square roots.
            float magnitude = x * x + y * y;
            int orientationDeg = ORIENTATION_UNKNOWN;

            // Don't trust the angle if the magnitude is small compared to the z value

            if (magnitude * 4 >= z * z) {
                // Reached only when x² + y² ≥ z²/4, so a device lying nearly flat keeps
                // ORIENTATION_UNKNOWN. For a raw y reading of 9.8 with x at 0, atan2(9.8, 0) is
                // π/2, which converts to 90°, and 90 - 90 gives 0.
                float oneRad = (float) Math.atan2(-y, x);
                // 弧度转角度
                orientationDeg = 90 - Math.round(57.29578F * oneRad);
                // Normalize to 0 - 359 range
                while (orientationDeg >= 360) {
                    orientationDeg -= 360;
                }
                while (orientationDeg < 0) {
                    orientationDeg += 360;
                }
            }

            // The bands are open intervals, so exactly 0, 45, 135, 225, 315 and
            // ORIENTATION_UNKNOWN log nothing.
            if ((orientationDeg > 45) && (orientationDeg < 135)) {
                MLog.d("切换成横屏 180");

            } else if (orientationDeg > 135 && orientationDeg < 225) {
                MLog.d("切换成竖屏 270");

            } else if (orientationDeg > 225
                    && orientationDeg < 315) {
                MLog.d("切换成横屏 0");

            } else if (orientationDeg > 315
                    && orientationDeg < 360 ||
                    orientationDeg > 0 && orientationDeg < 45) {
                MLog.d("切换成竖屏 90");

            }

        }
    }

}
