/*
 * Shared steps for the account-screen tests. storeUser fills the INewUser binding with a logged-in
 * user. The other helpers act on a screen, then idle the main looper so posted work, dialogs,
 * toasts and started activities can be read. Readers that return null let a test assert that
 * nothing appeared.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.aleyn.router.LRouter;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Shared steps of the account-screen tests. */
final class AccountTestSupport {
    private AccountTestSupport() {
    }

    /** A user stored as after an earlier login. */
    static void storeUser() {
        // The token, id and linked phone are all set so screens that read the stored user find
        // values.
        Login login = new Login();
        login.token = "token-1";
        login.user = new Login.User();
        login.user.id = "1";
        login.user.linkPhone = "13812345678";
        ((INewUser) LRouter.getByJava(INewUser.class)).setUser(new NewUser(login));
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the Rx reply of a request to come back to the main thread as a toast. */
    static String awaitToast() throws InterruptedException {
        // Makes at most 100 polls 50 ms apart, about five seconds, for a reply posted from another
        // thread.
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    static String latestToast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static String nextStarted(Activity activity) {
        idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    static String dialogMessage() {
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Reads the standard android.R.id.message view, as AlertDialog uses. Gives null when there
        // is no dialog or no such view.
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
