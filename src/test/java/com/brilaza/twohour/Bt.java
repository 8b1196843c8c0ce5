package com.brilaza.twohour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.aleyn.router.LRouter;
import com.edu.common.model.api.service.IOldUser;
import com.edu.common.model.entity.OldUser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the bt tests: a stored old user, and what a screen shows. */
public final class Bt {
    public static final String ALL_MODULES = "MODULE_KEJIAN#MODULE_XINDE#MODULE_CESHI#MODULE_YUYUE#MODULE_USERCENTER";

    private Bt() {
    }

    /** Stores an old user as an earlier login would, through the app's IOldUser binding. */
    public static OldUser storeUser(String modelList) {
        OldUser user = new OldUser();
        user.token = "token-1";
        user.userId = "user-1";
        user.modelList = modelList;
        LRouter.getByJava(IOldUser.class).setUser(user);
        return user;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a request's reply to come back to the main thread as a toast. */
    public static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for a dialog other than [shown] to appear. */
    public static Dialog awaitDialog(Dialog shown) throws InterruptedException {
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == shown; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /** The message of the latest dialog (android.R.id.message of an AlertDialog). */
    public static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    public static String snackbar(Activity activity) {
        idle();
        TextView text = activity.findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
