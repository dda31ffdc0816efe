package com.apps.itl.smartsalvage.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Has no binding, and when destroyed it sets an alarm that starts it again.
 */
public class MyService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The system will not recreate the service on its own after killing it, so the alarm in
        // onDestroy is what brings it back.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        // Schedule this service to be started again
        final AlarmManager service = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Explicit intent for this service
        final Intent myIntent = new Intent(this,MyService.class);
        // PendingIntent that will start the service
                PendingIntent pendingIntent =  PendingIntent.getService(this, 0, myIntent, 0);
        // Start it again 10 seconds from now
        service.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 10000, pendingIntent);
    }

}
