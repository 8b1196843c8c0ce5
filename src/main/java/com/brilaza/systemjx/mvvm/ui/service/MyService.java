package com.brilaza.systemjx.mvvm.ui.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The foreground service that keeps locating while a sign-in is open; running tells whether it
 * is up.
 */
public class MyService extends Service {
    public static boolean running;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
