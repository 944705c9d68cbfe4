/*
 * Foreground service that shows an ongoing notification and stops itself after ten seconds.
 */
package com.evvedor;

import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.syvitia.castleclash.R;

public class TestService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "notifyLemubit")
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentTitle("Timer Running")
                        .setContentText("Your title goes here")
                        .setOngoing(true)
                        .setPriority(NotificationCompat.PRIORITY_DEFAULT);


        // Ten-second timer ticking every second; only onFinish acts, removing the notification and
        // stopping the service.
        new CountDownTimer(10000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                stopForeground(true);
                stopSelf();
            }
        }.start();


        // The service enters the foreground at once under notification id 2342; START_STICKY asks
        // the system to restart it if it is killed.
        startForeground(2342, mBuilder.build());
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is only started.
        return null;
    }
}
