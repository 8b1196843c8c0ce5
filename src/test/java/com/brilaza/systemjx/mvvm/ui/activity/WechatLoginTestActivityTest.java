/*
 * Checks the WeChat sign-in test screen on a Robolectric device where WeChat is not installed. The
 * install check and the login button each toast that WeChat is missing, copy puts the account id
 * on the clipboard, and the log view records the missing-client error. The WeChat open SDK package
 * is instrumented, so Robolectric loads its classes itself.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.click;
import static com.brilaza.systemjx.mvvm.ui.activity.AccountTestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.TextView;

import com.brilaza.systemjx.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The WeChat sign-in test screen, on a device without WeChat. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.tencent.mm.opensdk"})
public class WechatLoginTestActivityTest {

    @Test
    public void withoutWechatNothingIsSentAndTheAccountIsCopied() {
        WechatLoginTestActivity activity = Robolectric.buildActivity(WechatLoginTestActivity.class).setup().get();
        click(activity, R.id.btn_check_wechat_installed);
        assertEquals("微信未安装", latestToast());
        click(activity, R.id.btn_wechat_login);
        assertEquals("未安装微信客户端", latestToast());
        click(activity, R.id.btn_copy_wechat_id);
        // The copied value is read back from the first item of the primary clip.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("YOUR_WECHAT_ACCOUNT_ID", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tv_log)).getText().toString().contains("错误：未安装微信客户端"));
    }
}
