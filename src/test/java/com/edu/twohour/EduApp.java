package com.edu.twohour;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.mvvm.ui.activity.LoginActivity;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import util.SpUtils;

/** The app's way into the edu part: a stored user of a city other than 0573, then the launcher. */
public final class EduApp {

    public static NewUser storeUser() {
        forgetEarlierApplication();
        Login login = new Login();
        login.token = "token";
        login.user = new Login.User();
        login.user.id = "1";
        login.user.linkPhone = "13800001111";
        login.user.bizId = "7";
        NewUser user = new NewUser(login);
        LRouter.getByJava(INewUser.class).saveUser(user);
        SpUtils.getInstance().putString("cityCode", "0571");
        return user;
    }

    /**
     * The AndroidViewModel factory keeps the first Application it is given in a static field; each
     * Robolectric test has a new one, so the factory is made to forget the one of an earlier test.
     */
    private static void forgetEarlierApplication() {
        try {
            java.lang.reflect.Field field = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the launcher with the stored user and follows it to the screen it routes on to. */
    public static Intent launchRoute() {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        idle();
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens a route as the systemjx screens do, and gives the intent the router started. */
    public static Intent route(String path, boolean isJx) {
        LRouter.build(path, null).withBoolean("isJx", isJx).navigation(null, null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        idle();
        return activity;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for an Rx reply to come back to the main thread as a toast. */
    public static String awaitToast() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** A successful server reply, as the screen's observer would receive it. */
    public static <T> Resp<T> ok(T data) {
        Resp<T> resp = new Resp<>();
        resp.success = true;
        resp.data = data;
        return resp;
    }

    @SuppressWarnings("unchecked")
    public static <T> void post(LiveData<T> liveData, T value) {
        ((MutableLiveData<T>) liveData).setValue(value);
        idle();
    }

    public static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private EduApp() {
    }
}
