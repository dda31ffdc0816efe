/*
 * Runs MyService through create, one start command and destroy under Robolectric. It then reads
 * the next alarm on the shadow AlarmManager and checks three things: the alarm wakes the device on
 * wall-clock time, it fires about ten seconds later, and its PendingIntent starts MyService again.
 */
package com.apps.itl.smartsalvage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;

import com.apps.itl.smartsalvage.services.MyService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;

public class MyServiceTest extends AppTestBase {

    @Test
    public void destroyedServiceSetsAlarmToStartAgain() {
        long before = System.currentTimeMillis();
        Robolectric.buildService(MyService.class).create().startCommand(0, 1).destroy();
        AlarmManager alarms = app().getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // about 10 s from now
        assertTrue(alarm.getTriggerAtMs() >= before + 10000);
        // The lower bound is taken before the service is built and the upper bound after it is
        // destroyed, so any delay in between is allowed. For example, with before at 1000 and this
        // line running at 1050, triggers from 11000 to 11050 pass.
        assertTrue(alarm.getTriggerAtMs() <= System.currentTimeMillis() + 10000);
        ShadowPendingIntent restart = shadowOf(alarm.operation);
        assertTrue(restart.isService());
        assertEquals(MyService.class.getName(), restart.getSavedIntent().getComponent().getClassName());
    }
}
