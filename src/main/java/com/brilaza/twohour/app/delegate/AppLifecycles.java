package com.brilaza.twohour.app.delegate;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The steps of the app's start that the Application hands to its delegate, in this order:
 * attachBaseContext, setup, onCreate.
 */
public interface AppLifecycles {
    void attachBaseContext(@NonNull Context base);

    void setup(@NonNull Application app);

    void onCreate(@NonNull Application app);
}
