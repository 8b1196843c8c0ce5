/*
 * Starts the app: the base context and onCreate go to AppLifecycleDelegate, then four modules'
 * route tables are registered. It also owns the location: startLocation requests updates from
 * enabled providers, and setLocation stores each fix in latitude and longitude, reverse-geocodes
 * address on a background thread and notifies a one-shot listener and the standing listeners.
 */
package com.brilaza.systemjx.app;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.aleyn.router.LRouter;
import com.edu.common.app.AppManager;
import com.module.router.common__ModuleRouter__Registered;
import com.module.router.systemJX__ModuleRouter__Registered;
import com.module.router.twoh__ModuleRouter__Registered;
import com.module.router.twohour__ModuleRouter__Registered;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import app.lifecycle.AppLifecycleDelegate;
import app.lifecycle.ToolbarActivityCallbacks;

/**
 * The Application: runs the start through AppLifecycleDelegate, registers the route tables and
 * holds the app-wide location (Android's location service).
 */
public class MyTinkerApp extends Application {
    /**
     * Set in onCreate; getInstance and getContext return null before that.
     */
    private static MyTinkerApp instance;

    private final AppLifecycleDelegate delegate = new AppLifecycleDelegate();
    private final List<OnLocationSucessListener> locationListeners = new CopyOnWriteArrayList<>();
    private OnLocationSucessListener onLocationListener;
    private boolean keepLocating;

    // Double.MIN_VALUE until the first fix: callers test for "4.9E-324".
    public double latitude = Double.MIN_VALUE;
    /**
     * Double.MIN_VALUE is the smallest positive double, so a real fix at 0.0 is still told apart
     * from the unset value.
     */
    public double longitude = Double.MIN_VALUE;
    public String address = "";

    /**
     * Held in one field so removeUpdates gets the same object that was registered; a new method
     * reference each time would be a different listener and would not be removed.
     */
    private final LocationListener systemListener = this::setLocation;

    public interface OnLocationSucessListener {
        void onLocationSuccess();
    }

    public static MyTinkerApp getInstance() {
        return instance;
    }

    public static Context getContext() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        delegate.attachBaseContext(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the delegate runs so code inside setup and onCreate can already reach
        // getInstance.
        instance = this;
        delegate.setup(this);
        delegate.onCreate(this);
        LRouter.registerModules(common__ModuleRouter__Registered.getINSTANCE(),
                systemJX__ModuleRouter__Registered.getINSTANCE(),
                twoh__ModuleRouter__Registered.getINSTANCE(),
                twohour__ModuleRouter__Registered.getINSTANCE());
        registerActivityLifecycleCallbacks(new ToolbarActivityCallbacks(AppManager.getInstance()));
    }

    public void startLocation() {
        startLocation(false);
    }

    /**
     * Asks GPS and the network provider for fixes; with keep false it stops after the first one.
     */
    @SuppressLint("MissingPermission")
    public void startLocation(boolean keep) {
        keepLocating = keep;
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        try {
            // getProviders(true) lists only enabled providers; if none is enabled no updates are
            // requested and no fix arrives.
            for (String provider : manager.getProviders(true)) {
                // No less than 2000 ms apart, at any distance moved, called back on the main
                // looper.
                manager.requestLocationUpdates(provider, 2000, 0, systemListener, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            // No location permission yet: the screens ask for it and start again.
        }
    }

    public void stopLocation() {
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(systemListener);
    }

    public void setLocation(@NonNull Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // One fix from any provider removes updates from all of them, since they share
        // systemListener.
        if (!keepLocating) {
            stopLocation();
        }
        // Geocoding runs off the main thread, so address may still hold its earlier value when the
        // listeners below are called.
        new Thread(() -> lookUpAddress(location)).start();
        if (onLocationListener != null) {
            OnLocationSucessListener listener = onLocationListener;
            // Cleared before the call so a listener that registers itself again from inside
            // onLocationSuccess keeps its new registration.
            onLocationListener = null;
            listener.onLocationSuccess();
        }
        // CopyOnWriteArrayList iterates a snapshot, so listeners may add or remove themselves
        // inside the callback.
        for (OnLocationSucessListener listener : locationListeners) {
            listener.onLocationSuccess();
        }
    }

    private void lookUpAddress(Location location) {
        try {
            List<Address> found = new Geocoder(this, Locale.CHINA)
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // Only a first address line that exists replaces the stored address; an empty result
            // keeps the old one.
            if (found != null && !found.isEmpty() && found.get(0).getAddressLine(0) != null) {
                address = found.get(0).getAddressLine(0);
            }
        } catch (Exception e) {
            // No geocoder on this device: the address stays as it was.
        }
    }

    /**
     * Called once, at the next fix.
     */
    public void setOnLocationListener(OnLocationSucessListener listener) {
        onLocationListener = listener;
    }

    public void addLocationListener(OnLocationSucessListener listener) {
        locationListeners.add(listener);
    }

    public void removeLocationListener(OnLocationSucessListener listener) {
        locationListeners.remove(listener);
    }
}
