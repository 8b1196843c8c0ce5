package com.brilaza.systemjx.mvvm.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.aleyn.router.LRouter;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

/** Shared steps of the sign-in and camera tests. */
final class SignInAndCameraSteps {
    private SignInAndCameraSteps() {
    }

    /** A stored login, as after an earlier session. */
    static void storeUser() {
        Login login = new Login();
        login.token = "token-1";
        LRouter.getByJava(INewUser.class).setUser(new NewUser(login));
    }

    /** Runs the main looper until the condition holds (replies come back from worker threads). */
    static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static String awaitToast() throws InterruptedException {
        await(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the latest dialog shown, once one with a message is up. */
    static String awaitDialogMessage() throws InterruptedException {
        await(() -> message(ShadowDialog.getLatestDialog()) != null);
        return message(ShadowDialog.getLatestDialog());
    }

    private static String message(Dialog dialog) {
        TextView view = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(android.R.id.message);
        return view == null || view.length() == 0 ? null : view.getText().toString();
    }

    /** A JPEG picture of the given size, as the camera would save it. */
    static File jpeg(File dir, String name, int width, int height) throws IOException {
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
