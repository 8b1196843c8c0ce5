package com.brilaza.systemjx.mvvm.ui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by this package's screen tests. */
final class Screens {
    private Screens() {
    }

    /** A student signed in earlier, as the app finds one after its login. */
    static void signIn() {
        Login login = new Login();
        login.token = "token";
        LRouter.getByJava(INewUser.class).setUser(new NewUser(login));
    }

    /** Location granted and a fix known. */
    static void located(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MyTinkerApp.getInstance().latitude = latitude;
        MyTinkerApp.getInstance().longitude = longitude;
    }

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for a request's reply to come back to the main thread as a toast. */
    static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** The screen's requests have all failed and shown their toasts; starts afresh. */
    static void settle() throws InterruptedException {
        awaitToast();
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            idle();
        }
        ShadowToast.reset();
    }

    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }

    /** Hands the screen a reply of the server, as its view model publishes it. */
    @SuppressWarnings("unchecked")
    static <T> void reply(Object liveData, T data) {
        Resp<T> resp = new Resp<>();
        resp.success = true;
        resp.data = data;
        ((MutableLiveData<Resp<T>>) liveData).setValue(resp);
    }
}
