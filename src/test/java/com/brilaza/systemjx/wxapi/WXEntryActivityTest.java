package com.brilaza.systemjx.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brilaza.systemjx.mvvm.ui.activity.WechatLoginTestActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** WeChat's answer to a sign-in request, and its arrival at the WeChat sign-in test screen. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
public class WXEntryActivityTest {

    /** The intent WeChat sends back after a SendAuth request, built with the SDK's own sender. */
    private static Intent wechatReply(String state) {
        Application app = RuntimeEnvironment.getApplication();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "code-1";
        resp.state = state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void signInReplyIsHandedToTheTestScreen() {
        ActivityController<WechatLoginTestActivity> screen =
                Robolectric.buildActivity(WechatLoginTestActivity.class).setup();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, wechatReply("other")).setup().get();
        assertTrue(entry.isFinishing());
        Intent forwarded = shadowOf(entry).getNextStartedActivity();
        assertEquals(WechatLoginTestActivity.class.getName(), forwarded.getComponent().getClassName());

        // singleTop: the open test screen gets the reply; this one was never asked for, so its
        // state does not match.
        screen.newIntent(forwarded);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("授权失败：state不匹配", ShadowToast.getTextOfLatestToast());
    }
}
