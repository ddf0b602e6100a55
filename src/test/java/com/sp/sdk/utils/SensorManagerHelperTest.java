/*
 * Feeds synthetic accelerometer readings to the listener that SensorManagerHelper registers, and
 * counts how often its shake callback fires. The sensor is added to the shadow SensorManager
 * before the helper is constructed. A reading at rest fires nothing; a hard swing fires once even
 * when a second swing follows it.
 */
package com.sp.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class SensorManagerHelperTest {

    /**
     * ShadowSensor creates the accelerometer because Sensor has no public constructor.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /**
     * Builds an accelerometer event carrying the x, y and z readings in that order.
     */
    private SensorEvent event(float x, float y, float z) {
        return SensorEventBuilder.newBuilder(accelerometer, new float[]{x, y, z}).build();
    }

    @Test
    public void aHardShakeReopensTheFloatOnceAndAPhoneAtRestDoesNot() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSensorManager sensors = shadowOf((SensorManager) context.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(accelerometer);
        // A one-element array, so the lambda can increment the count.
        int[] shakes = {0};
        // MainController after login: new SensorManagerHelper(activity).setOnShakeListener(...)
        new SensorManagerHelper(context).setOnShakeListener(() -> shakes[0]++);

        // Gravity along z alone, 9.8, is a phone lying still and must not count as a shake.
        sensors.sendSensorEventToListeners(event(0f, 0f, 9.8f));
        assertEquals(0, shakes[0]);
        // A 30 swing on x counts once; the opposite swing right after is taken as part of the same
        // shake, so the count stays 1.
        sensors.sendSensorEventToListeners(event(30f, 5f, 9.8f));
        sensors.sendSensorEventToListeners(event(-30f, 5f, 9.8f)); // same shake, within a second
        assertEquals(1, shakes[0]);
    }
}
