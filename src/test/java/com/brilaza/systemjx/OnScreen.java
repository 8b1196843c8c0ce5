package com.brilaza.systemjx;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

/** Checks that a screen shows its own views, and none of another part's layout. */
public final class OnScreen {
    private OnScreen() {
    }

    /** Each view is shown, with a width and a height above zero. */
    public static void assertShown(View... views) {
        for (View view : views) {
            assertTrue(view + " shown", view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        }
    }

    /** No view of these ids is in the screen's layout. */
    public static void assertAbsent(View root, int... ids) {
        for (int id : ids) {
            assertNull(root.getResources().getResourceEntryName(id) + " absent", root.findViewById(id));
        }
    }
}
