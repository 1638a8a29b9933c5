package com.ralnonex.data.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;

import com.ralnonex.data.lib.indooroutdoor.db.dao.DetectionEntryDao;
import com.ralnonex.data.lib.indooroutdoor.model.Trigger;
import com.ralnonex.data.lib.indooroutdoor.sensor.AlarmReceiver;
import com.ralnonex.data.lib.indooroutdoor.services.IndoorOutdoorService;
import com.ralnonex.data.lib.indooroutdoor.util.Conditions;
import com.ralnonex.data.lib.manager.DataLibManager;

import com.google.android.gms.location.DetectedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** The user starts walking, which starts a short indoor/outdoor detection whose result is kept. */
@RunWith(RobolectricTestRunner.class)
public class IndoorOutdoorTest {

    @Before
    public void setUp() throws Exception {
        Device.setUp();
    }

    /** Proximity uncovered and daylight on the light sensor until a detection is stored. */
    private static void daylight(long millis) throws InterruptedException {
        SensorManager sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        Sensor proximity = sensors.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        Sensor light = sensors.getDefaultSensor(Sensor.TYPE_LIGHT);
        long end = System.currentTimeMillis() + millis;
        while (new DetectionEntryDao(Device.app()).listAll().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(proximity, new float[] {5f})
                    .setTimestamp(System.nanoTime()).build(), proximity);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[] {20000f})
                    .setTimestamp(System.nanoTime()).build(), light);
            Thread.sleep(50);
        }
    }

    /** init also sets the two-hourly alarm that starts a detection. */
    @Test
    public void initSetsTheTwoHourlyDetectionAlarm() throws Exception {
        long now = System.currentTimeMillis();
        DataLibManager.init(Device.app());
        Device.run();

        ShadowAlarmManager.ScheduledAlarm alarm = Alarms.of(AlarmReceiver.class).get(0);
        assertEquals(TimeUnit.HOURS.toMillis(2), alarm.interval);
        assertTrue(alarm.triggerAtTime >= now + TimeUnit.HOURS.toMillis(2));
    }

    @Test
    public void walkingStartsShortDetection() throws Exception {
        Location walking = new Location(LocationManager.GPS_PROVIDER);
        walking.setLatitude(50.85);
        walking.setLongitude(4.35);
        walking.setSpeed(1.5f);
        walking.setTime(System.currentTimeMillis());
        LocationManager locations = (LocationManager) Device.app().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, walking);

        SensorManager sensors = (SensorManager) Device.app().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));

        DataLibManager.init(Device.app());
        Device.run();

        assertEquals(DetectedActivity.ON_FOOT, Conditions.getLatestActivityFromCache(Device.app()).getType());
        assertTrue(Device.isRunning(IndoorOutdoorService.class));
        daylight(30000);
        walking.setSpeed(0f);
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, walking);
        Device.wait(Duration.ofSeconds(16));

        assertFalse(Device.isRunning(IndoorOutdoorService.class));
        assertEquals(1, new DetectionEntryDao(Device.app()).listAll().size());
        assertEquals(Trigger.MOTION, new DetectionEntryDao(Device.app()).listAll().get(0).getTriggeredBy());
        // the result goes to this app's receivers alone
        assertTrue(shadowOf(Device.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "IndoorOutdoorDetection".equals(i.getAction()) && Device.app().getPackageName().equals(i.getPackage())));
    }
}
