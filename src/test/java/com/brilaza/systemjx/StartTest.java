/*
 * Checks in one pass what starting the Application sets up. AppBootstrap reports started, and
 * SpUtils on MMKV reads back a written value. The INewUser binding is UserServiceImpl, and the
 * "/host/login" route starts LoginActivity. A screen built from that intent becomes AppManager's
 * current activity.
 */
package com.brilaza.systemjx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.AppManager;
import com.edu.common.model.api.service.INewUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.service.UserServiceImpl;
import bootstrap.AppBootstrap;
import util.SpUtils;

/** The Application runs the delegate, registers the route tables and the bindings. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startRunsTheDelegateAndRegistersRoutes() {
        // The Robolectric application is the manifest's MyTinkerApp, so its startup has already
        // run when the test begins.
        MyTinkerApp app = (MyTinkerApp) RuntimeEnvironment.getApplication();
        assertTrue(AppBootstrap.isStarted());
        // MMKV is up: a pref written is read back.
        SpUtils.getInstance().putString("cityCode", "0573");
        assertEquals("0573", SpUtils.getInstance().getString("cityCode"));
        assertTrue(LRouter.getByJava(INewUser.class) instanceof UserServiceImpl);

        // Navigation gets a null context, so the started intent is read from the application's
        // shadow rather than from an activity's.
        LRouter.build("/host/login", null).navigation(null, null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The activity callbacks hand each started screen to AppManager.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertSame(login, AppManager.getInstance().getCurrentActivity());
    }
}
