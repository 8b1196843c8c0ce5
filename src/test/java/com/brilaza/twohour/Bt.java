package com.brilaza.twohour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.os.Parcel;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.aleyn.router.LRouter;
import com.brilaza.twohour.mvvm.model.entity.Video;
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

    /** A video as the list request would give it. */
    public static Video video(String id, String isLock, String isPass, String isPhoto, String mediaPath) {
        Parcel parcel = Parcel.obtain();
        for (String value : new String[]{"", "http://cdn.example/v.mp4", "", id, isLock, isPass, isPhoto, mediaPath, "", "", "第" + id + "课"}) {
            parcel.writeString(value);
        }
        parcel.setDataPosition(0);
        return Video.CREATOR.createFromParcel(parcel);
    }

    /**
     * The view-model factory keeps the Application it first met in a static; each test has its
     * own Application, so a view model that starts a screen must get the test's one.
     */
    public static void freshViewModelFactory() throws ReflectiveOperationException {
        java.lang.reflect.Field instance = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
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

    /** Waits for a dialog whose message holds [part]; returns that message, or null. */
    public static String awaitDialogMessage(String part) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            Dialog dialog = ShadowDialog.getLatestDialog();
            String message = dialog == null ? null : dialogMessage(dialog);
            if (message != null && message.contains(part)) {
                return message;
            }
            Thread.sleep(50);
            idle();
        }
        return null;
    }

    /** The message of the latest dialog (android.R.id.message of an AlertDialog). */
    public static String dialogMessage(Dialog dialog) {
        TextView message = dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Waits for [activity]'s snackbar to show a text other than [old]; null if none comes. */
    public static String awaitSnackbar(Activity activity, String old) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            String text = snackbar(activity);
            if (text != null && !text.equals(old)) {
                return text;
            }
            // The old snackbar leaves by an animation, which runs on the looper's clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        return null;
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
