/*
 * Keeps a static reference to the running Application for code that has no Context. On API 26 and
 * later it also creates the "ModeStore" channel that NotificationHelper's builders post to.
 */
package com.food.service.magenative_notificationactivities;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

public class MyApplication extends Application {

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        if (Build.VERSION.SDK_INT >= 26)
            getSystemService(NotificationManager.class).createNotificationChannel(new NotificationChannel("ModeStore", "ModeStore", NotificationManager.IMPORTANCE_DEFAULT));
    }
}
