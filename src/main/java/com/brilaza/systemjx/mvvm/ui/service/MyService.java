/*
 * Promotes itself to a foreground service with a low-importance notification as soon as it is
 * created. It then turns on the app's location through MyTinkerApp and sets the static running
 * flag, and onDestroy reverses both. Other code can read running to know whether the service is
 * alive.
 */
package com.brilaza.systemjx.mvvm.ui.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;

/**
 * Foreground service that keeps the app-wide location running while a sign-in record is open.
 * SignInActivity starts it for an open record and stops it otherwise.
 */
public class MyService extends Service {
    private static final String CHANNEL_ID = "sign_location";
    public static boolean running = false;

    @Override
    public void onCreate() {
        super.onCreate();
        // Channels exist from Android O onward; before that, NotificationCompat ignores the
        // channel id and startForeground works without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "签到定位", NotificationManager.IMPORTANCE_LOW));
        }
        startForeground(1, new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("练车签到中")
                .setContentText("正在记录您的练车位置，签退后停止")
                .setOngoing(true)
                .build());
        running = true;
        MyTinkerApp.getInstance().startLocation(true);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY has the system recreate the service after killing it, which runs onCreate
        // again and restarts location.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        running = false;
        MyTinkerApp.getInstance().stopLocation();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
