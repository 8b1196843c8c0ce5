/*
 * Keeps the ad SDK's process-wide setup in static state. init builds a config (app identity,
 * mediation on, a privacy controller) and calls TTAdSdk.init, guarded by the initialized flag.
 * ensureSdkReady then starts the SDK and runs the onSdkReady hook. Callers must call init first;
 * otherwise ensureSdkReady only shows a toast and returns. The loading flag records that start was
 * requested, so later ensureSdkReady calls skip start and go straight to onSdkReady, while a start
 * failure clears it. getTTAdManager hands the SDK's manager to ad loaders such as BannerAdManager.
 */
package ads;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;

import util.SpUtils;

/**
 * 广告 SDK 持有者与初始化入口
 * 作用：
 * - 提供 TTAdManager
 * - 集中构造 SDK 初始化配置（应用ID、应用名称、隐私配置等）
 * 注意：
 * - 通过 initialized/loading 两个状态位，避免重复初始化与重复启动
 */
public class AdSdkHolder {

    /**
     * initialized is set only after TTAdSdk.init returns. If that call throws, the flag stays false
     * and the next init tries again.
     */
    private static boolean initialized = false;
    /**
     * True from the moment start is requested until the start callback reports failure; a
     * successful start leaves it set.
     */
    private static boolean loading = false;
    /**
     * Package-private setter used by the start failure callback to clear the flag.
     */
    static void setLoading(boolean loading) {
        AdSdkHolder.loading = loading;
    }

    /**
     * 统一构造 SDK 配置
     */
    private static TTAdConfig buildConfig(Context context) {
        // Mediation is turned on and debug logging off, and the privacy answers come from a
        // controller that createSdkConfig builds fresh on each call.
        return new TTAdConfig.Builder()
                .appId("YOUR_APP_ID")
                .appName("机动车驾驶人互联网学习软件")
                .debug(false)
                .useMediation(true)
                .customController(createSdkConfig())
                .build();
    }
    
    /**
     * 内部初始化方法
     * 注意：
     * - 调用一次即可，后续由 initialized 控制幂等
     */
    private static void initSdk(Context context) {
        if (initialized) return; // 避免重复初始化
        TTAdSdk.init(context, buildConfig(context));
        initialized = true;
    }

    /**
     * 对外获取 TTAdManager 的唯一入口
     * 关注点：
     * - 通过 TTAdSdk.getAdManager() 拿到底层 TTAdManager
     */
    public static TTAdManager getTTAdManager() {
        return TTAdSdk.getAdManager();
    }

    /**
     * 创建 SDK 级配置
     */
    private static TTCustomController createSdkConfig() {
        // Answers the SDK's device-data questions: Android ID is allowed and taken from the
        // default implementation, OAID comes from local storage, the MAC address is reported as
        // empty, and phone-state and Wi-Fi-state access are denied.
        return new TTCustomController() {
            @Override
            public String getAndroidId() {
                return super.getAndroidId();
            }

            /**
             * OAID（从本地存储读取）
             */
            @Override
            public String getDevOaid() {
                // Returns whatever value was saved under the MyOAID key in SpUtils.
                return SpUtils.getInstance().getString("MyOAID");
            }

            @Override
            public String getMacAddress() {
                return "";
            }

            @Override
            public boolean isCanUseAndroidId() {
                return true;
            }

            @Override
            public boolean isCanUsePhoneState() {
                return false;
            }

            @Override
            public boolean isCanUseWifiState() {
                return false;
            }

            @Override
            public boolean isCanUseWriteExternal() {
                return super.isCanUseWriteExternal();
            }

            @Override
            public MediationPrivacyConfig getMediationPrivacyConfig() {
                // Personalised ads are not limited and programmatic recommendation is allowed.
                return new MediationPrivacyConfig() {
                    @Override
                    public boolean isLimitPersonalAds(){
                        return false;
                    }

                    @Override
                    public boolean isProgrammaticRecommend(){
                        return true;
                    }
                };
            }
        };
    }

    public static void init(Context context) {
        initSdk(context);
    }
    /**
     * 启动广告 SDK
     * - 如果未初始化：给出提示并返回
     * - 如果已发起过启动：直接执行 onSdkReady
     * - 否则：启动 SDK，成功后执行 onSdkReady
     */
    public static void ensureSdkReady(Context context) {
        if (!initialized) {
            Toast.makeText(context, "还没初始化SDK，请先进行初始化", Toast.LENGTH_LONG).show();
            return;
        }
        // While a start request has not failed, later calls do not request start again.
        if (loading) {
            onSdkReady(context); // 已发起过启动，直接执行就绪回调
            return;
        }
        // 启动 SDK
        TTAdSdk.start(new TTAdSdk.Callback() {
            @Override
            public void fail(int code, String msg) {
                // Clearing loading lets the next ensureSdkReady call request start again.
                setLoading(false);
                Log.i("TTAdManagerHolder", "fail:  code = " + code + " msg = " + msg);
            }

            @Override
            public void success() {
                Log.i("TTAdManagerHolder", "success: " + TTAdSdk.isSdkReady());
                onSdkReady(context);
            }
        });
        // Marked after requesting start, so any later call takes the loading branch above.
        loading = true;
    }

    /**
     * 扩展钩子：SDK 就绪后的可选动作（当前为空实现）
     */
    public static void onSdkReady(Context context) {
    }
}
