/*
 * Receives callbacks from the WeChat SDK: every incoming intent, first or later, goes to
 * handleIntent, which calls back onReq or onResp on this activity. An auth response forwards this
 * activity's intent extras to the login screen.
 */
package com.brilaza.systemjx.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.brilaza.systemjx.mvvm.ui.activity.WechatLoginTestActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI wxApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent makes getIntent() in onResp return it, so its extras are
        // forwarded instead of those from the first launch.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("WXEntryActivity", "收到微信请求，类型：" + baseReq.getType());
    }

    @Override
    public void onResp(BaseResp baseResp) {
        Log.d("WXEntryActivity", "收到微信响应，错误码：" + baseResp.errCode);
        if (baseResp.getType()== ConstantsAPI.COMMAND_SENDAUTH) {
            Intent intent = new Intent(this, WechatLoginTestActivity.class);
            intent.putExtras(getIntent().getExtras()); // 传递所有响应数据
            // If the login activity is already in the task, CLEAR_TOP closes the activities above
            // it so it returns to the top.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        // Runs for every response type, so this activity never stays on screen.
        finish(); // 返回应用
    }
}
