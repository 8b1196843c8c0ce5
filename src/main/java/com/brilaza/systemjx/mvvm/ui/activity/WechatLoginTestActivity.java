/*
 * Drives a WeChat sign-in test screen, where buttons check whether the client is installed, send a
 * SendAuth request carrying a fresh random state, or copy an account ID to the clipboard, and
 * every step is prepended to an on-screen log. Replies from the SDK arrive through onNewIntent,
 * which dispatches to onResp. An OK auth response is accepted only if its state equals the one
 * stored in authState, which is then cleared. The accepted code is exchanged over HTTP for an
 * access token and openid, which feed a second request whose user-info JSON goes to logcat. The
 * SDK handle is created in onCreate and unregistered in onDestroy.
 */
package com.brilaza.systemjx.mvvm.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.WxUserBean;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.security.SecureRandom;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import app.config.AppInstallUtils;

/**
 * 微信登录测试界面
 */
public class WechatLoginTestActivity extends AppCompatActivity implements IWXAPIEventHandler {
    
    /**
     * SDK handle built in initWxApi; the send methods and onNewIntent all go through it, so it
     * must exist before any click or new intent arrives.
     */
    private IWXAPI wxApi;
    private Button loginButton;
    private Button checkInstalledButton;
    private Button sendAuthButton;
    private Button copyIdButton;
    private TextView loginStatusView;
    private TextView userInfoView;
    private TextView logView;
    /**
     * State string of the latest outstanding auth request, or null when none is pending or a
     * matching response has already consumed it; each new send overwrites it, so only the reply to
     * the most recent request can pass the check in handleAuthResponse.
     */
    private String authState;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_login_test);
        
        // Views are looked up and the API created before setClickListeners runs, so handlers never
        // see null fields.
        initViews();
        initWxApi();
        setClickListeners();
    }
    
    private void initViews() {
        loginButton = findViewById(R.id.btn_wechat_login);
        checkInstalledButton = findViewById(R.id.btn_check_wechat_installed);
        sendAuthButton = findViewById(R.id.btn_send_auth_request);
        copyIdButton = findViewById(R.id.btn_copy_wechat_id);
        loginStatusView = findViewById(R.id.tv_login_status);
        userInfoView = findViewById(R.id.tv_user_info);
        logView = findViewById(R.id.tv_log);
    }
    
    private void initWxApi() {
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        // Registers the app ID with the SDK; onDestroy undoes this with unregisterApp.
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }
    
    private void setClickListeners() {
        loginButton.setOnClickListener(this::onLoginClick);
        checkInstalledButton.setOnClickListener(this::onCheckInstalledClick);
        sendAuthButton.setOnClickListener(this::onSendAuthClick);
        copyIdButton.setOnClickListener(this::onCopyIdClick);
    }
    
    private void onLoginClick(View view) {
        startWechatLogin();
    }
    
    private void onCheckInstalledClick(View view) {
        showInstallStatus();
    }
    
    private void onSendAuthClick(View view) {
        sendAuthRequest();
    }
    
    private void onCopyIdClick(View view) {
        copyOfficialAccountId();
    }
    
    private void showInstallStatus() {
        // Uses AppInstallUtils rather than wxApi for this check, and only reports the result
        // through a toast and the log.
        boolean isInstalled = AppInstallUtils.isWechatInstalled(this);
        String message = isInstalled ? "已安装" : "未安装";
        Toast.makeText(this, "微信" + message, Toast.LENGTH_SHORT).show();
        appendLog("微信安装状态：" + message);
    }

    private void sendAuthRequest() {
        appendLog("发送授权请求...");

        // Without the client the request is not sent and authState keeps whatever value it had.
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            appendLog("错误：未安装微信客户端");
            return;
        }

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Prefix plus 32 hex characters; only the prefix differs from startWechatLogin, and either
        // way the whole string is kept in authState for the later comparison.
        authState = "wechat_auth_request_" + newAuthState();
        req.state = authState;

        wxApi.sendReq(req);
        appendLog("已发送授权请求到微信");
    }

    private void copyOfficialAccountId() {
        ClipboardManager clipboardManager =
            (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        String accountId = "YOUR_WECHAT_ACCOUNT_ID";
        ClipData clipData = ClipData.newPlainText("微信公众号ID", accountId);
        clipboardManager.setPrimaryClip(clipData);

        Toast.makeText(this, "微信公众号ID已复制到剪贴板", Toast.LENGTH_SHORT).show();
        appendLog("已复制公众号ID：" + accountId);
    }
    
    private void startWechatLogin() {
        appendLog("开始执行微信登录...");
        
        if (!wxApi.isWXAppInstalled()) {
            Toast.makeText(this, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            appendLog("错误：未安装微信客户端");
            return;
        }
        
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // Same state scheme as sendAuthRequest with a different prefix; a reply to the earlier
        // request no longer matches once this overwrites authState.
        authState = "wechat_sdk_demo_test_" + newAuthState();
        req.state = authState;
        
        wxApi.sendReq(req);
        appendLog("已发送登录请求到微信");
    }

    /**
     * Builds 32 lowercase hex characters from 16 SecureRandom bytes; %02x formats a negative byte
     * as its unsigned value, so byte -1 becomes "ff" and byte 10 becomes "0a".
     */
    private String newAuthState() {
        byte[] bytes = new byte[16];
        new SecureRandom().nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
    
    /**
     * 用授权码换取access_token
     */
    public void fetchAccessToken(String code) {
        // Reached from onAuthCodeReceived with the code of a response whose state already matched.
        String appId = "YOUR_WECHAT_APP_ID";
        String appSecret = "YOUR_WECHAT_APP_SECRET"; // 替换为你的AppSecret

        // 构造access_token请求URL
        String tokenUrl = "https://api.weixin.qq.com/sns/oauth2/access_token?" +
                "appid=" + appId +
                "&secret=" + appSecret +
                "&code=" + code +
                "&grant_type=authorization_code";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(tokenUrl)
                .build();

        // enqueue returns at once and OkHttp runs these callbacks on a background thread; neither
        // callback touches views.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WechatLoginTest", "获取access_token失败", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Non-2xx responses are dropped without any log entry, so the chain simply stops
                // here.
                if (response.isSuccessful()) {
                    String jsonArray = response.body().string();
                    Gson gson = new Gson();
                    // Gson fills WxUserBean by field name, reading access_token and openid; fields
                    // absent from the JSON stay null and are passed on as they are.
                    WxUserBean wxUserBean = gson.fromJson(jsonArray, WxUserBean.class);
                    String accessToken = wxUserBean.access_token;
                    String openId = wxUserBean.openid;
                    // 获取用户信息
                    fetchUserInfo(accessToken, openId);
                }
            }
        });
    }

    /**
     * 获取用户信息
     */
    private void fetchUserInfo(String accessToken, String openId) {
        // The token and openid are appended to the query exactly as the token response returned
        // them.
        String userInfoUrl = "https://api.weixin.qq.com/sns/userinfo?" +
                "access_token=" + accessToken +
                "&openid=" + openId +
                "&lang=zh_CN";

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(userInfoUrl)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("WechatLoginTest", "获取用户信息失败", e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The profile is only logged; the screen keeps showing the code and state set in
                // handleAuthResponse.
                if (response.isSuccessful()) {
                    String userInfoJson = response.body().string();
                    Log.d("WechatLoginTest", "用户信息: " + userInfoJson);
                }
            }
        });
    }

    private void handleAuthResponse(SendAuth.Resp resp) {
        String code = resp.code;
        String state = resp.state;

        // Fails when nothing is pending or the states differ; e.g. after a login send stored
        // "wechat_sdk_demo_test_ab…", a reply carrying "wechat_auth_request_ab…" is rejected here.
        if (authState == null || !authState.equals(state)) {
            Toast.makeText(this, "授权失败：state不匹配", Toast.LENGTH_SHORT).show();
            appendLog("授权失败：state不匹配");
            return;
        }
        // Clearing makes the state single-use, so a second delivery of the same response fails the
        // check above.
        authState = null;

        Log.d("WechatLoginTest", "授权成功，code: " + code + ", state: " + state);
        appendLog("授权成功，获取到code: " + code);

        // 更新UI
        loginStatusView.setText("已登录");
        // Shows the raw code and state; loginStatusView changes only on this success path.
        userInfoView.setText("授权码: " + code + "\n状态: " + state);

        // 请求用户详细信息
        onAuthCodeReceived(code);
    }

    private void onAuthCodeReceived(String code) {
        appendLog("开始向服务器请求用户信息...");

        // 请求用户信息
        fetchAccessToken(code);
    }
    
    /**
     * Newest entry goes on top: each call rebuilds the whole text as "<epoch millis>: message"
     * followed by everything logged before.
     */
    private void appendLog(String message) {
        String currentLog = logView.getText().toString();
        String newLog = System.currentTimeMillis() + ": " + message + "\n" + currentLog;
        logView.setText(newLog);
    }
    
    @Override
    public void onReq(BaseReq req) {
        // 微信请求回调
        Log.d("WechatLoginTest", "收到微信请求，类型：" + req.getType());
        appendLog("收到微信请求，类型：" + req.getType());
    }
    
    @Override
    public void onResp(BaseResp resp) {
        // 微信响应回调
        Log.d("WechatLoginTest", "收到微信响应，错误码：" + resp.errCode);
        appendLog("收到微信响应，错误码：" + resp.errCode + ", 错误信息：" + resp.errStr);
        
        // Only auth responses are acted on; any other type is just logged above.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                // Only ERR_OK leads to the cast and the code exchange; the other branches only
                // report.
                case BaseResp.ErrCode.ERR_OK:
                    // 授权成功，获取授权码
                    handleAuthResponse((SendAuth.Resp) resp);
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Toast.makeText(this, "用户取消授权", Toast.LENGTH_SHORT).show();
                    appendLog("用户取消授权");
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Toast.makeText(this, "用户拒绝授权", Toast.LENGTH_SHORT).show();
                    appendLog("用户拒绝授权");
                    break;
                default:
                    Toast.makeText(this, "授权失败：" + resp.errStr, Toast.LENGTH_SHORT).show();
                    appendLog("授权失败：" + resp.errStr);
                    break;
            }
        }
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Replies from the client come back as new intents to this activity; handleIntent parses
        // them and calls onReq or onResp on this handler, and setIntent keeps getIntent() pointing
        // at the latest one.
        wxApi.handleIntent(intent, this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards a destroy that happens before initWxApi assigned the handle.
        if (wxApi != null) {
            wxApi.unregisterApp();
        }
    }
}
