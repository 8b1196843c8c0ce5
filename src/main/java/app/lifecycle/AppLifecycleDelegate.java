/*
 * Application lifecycle hook that forces light mode for the whole app when the class loads. In
 * setup it runs the bootstrap, and in onCreate it initializes MMKV with logging off, then the
 * router, then the shared AppManager.
 */
package app.lifecycle;

import android.app.Application;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.twohour.app.delegate.AppLifecycles;
import com.edu.common.app.AppManager;
import com.tencent.mmkv.MMKV;

import bootstrap.AppBootstrap;
import com.tencent.mmkv.MMKVLogLevel;

public class AppLifecycleDelegate implements AppLifecycles {

    static {

        // Runs once at class load, before any instance method is called, so every activity starts
        // in the day theme.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Override
    public void attachBaseContext(@NonNull Context base) {

    }

    @Override
    public void setup(@NonNull Application app) {
         AppBootstrap.start();
    }

    @Override
    public void onCreate(@NonNull Application app) {
        LogUtils.log("onCreate");

        //mmkv 启动日志等级
        MMKV.initialize(app , MMKVLogLevel.LevelNone);

        //LRouter
        LRouter.init(app);
        //appManager
        AppManager.getInstance().setApplication(app);
    }
}
