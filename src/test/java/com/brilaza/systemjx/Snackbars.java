package com.brilaza.systemjx;

import java.lang.reflect.Field;

/** Snackbars queue app-wide and outlive a test: tests that read one start with a fresh queue. */
public final class Snackbars {
    private Snackbars() {
    }

    public static void freshQueue() throws Exception {
        Field manager = Class.forName("com.google.android.material.snackbar.SnackbarManager")
                .getDeclaredField("snackbarManager");
        manager.setAccessible(true);
        manager.set(null, null);
    }
}
