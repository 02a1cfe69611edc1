package com.food.service.magenative_notificationactivities;

import android.app.Application;

public class MyApplication extends Application {

    public static synchronized MyApplication getInstance() {
        return instance;
    }

    private static MyApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
