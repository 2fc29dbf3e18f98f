/*
 * Shows a compass heading in whole degrees, with 0 meaning north. The heading is built from the
 * latest accelerometer and magnetic-field readings. Both sensors are registered in onResume and
 * dropped in onPause. Each sensor event refreshes the text once both readings exist and the
 * rotation matrix can be built.
 */
package com.dravito.ap.ezgis.gestion_boussole;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.widget.TextView;

import com.dravito.ap.ezgis.R;

/**
 * Compass: shows the heading in whole degrees (0 = north) computed from the accelerometer and the
 * magnetic-field sensors, which are listened to from onResume to onPause.
 */
public class BoussoleGestActivity extends Activity implements SensorEventListener {

    private SensorManager sensorManager;
    private TextView heading;
    /**
     * Both arrays stay null until their sensor sends a first event; until then onSensorChanged
     * updates nothing.
     */
    private float[] gravity;
    private float[] geomagnetic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.boussole);
        heading = findViewById(R.id.heading);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SENSOR_DELAY_UI asks for a rate suited to screen updates. This activity is the one
        // listener for both sensors, and onSensorChanged tells them apart by type.
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A single unregister call with only the listener removes it from every sensor it was
        // registered for.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // The readings are copied because the framework may reuse an event's values array for
            // later events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }

        float[] rotation = new float[9];
        // getRotationMatrix returns false when the two vectors cannot define an orientation, for
        // example when the gravity reading is near zero; the old heading then stays on screen.
        if (gravity != null && geomagnetic != null
                && SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            float[] orientation = new float[3];
            SensorManager.getOrientation(rotation, orientation);
            // orientation[0] is the azimuth in radians in the range -π..π. Adding 360 to the
            // degrees before rounding and taking % 360 maps it to 0..359. For example, -90° gives
            // 270, and 359.6° rounds to 360 and becomes 0.
            long degrees = Math.round(Math.toDegrees(orientation[0]) + 360) % 360;
            heading.setText(degrees + "°");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
