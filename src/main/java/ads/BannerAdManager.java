/*
 * Loads one banner express ad per FrameLayout and shows it inside a labelled wrapper. loadBannerAd
 * checks the activity, the isAdEnabled switch and a per-container loading flag, builds a
 * screen-width ad slot and asks the manager from AdSdkHolder to load; the load callback clears the
 * flag and hands the first ad to attachAd. attachAd binds listeners, swaps the container's views
 * for the wrapped ad view, destroys any earlier ad kept in the container's tag and stores the new
 * one there. clearAd destroys whatever ad the tag holds and empties the container. Both maps are
 * weakly keyed by container, so they don't keep a dropped container reachable.
 */
package ads;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import app.verify.ScreenUtils;

import com.bytedance.sdk.openadsdk.AdSlot;

import java.util.Calendar;
import java.util.List;
import java.util.WeakHashMap;

import util.SpUtils;

/**
 * BannerAdManager
 * 作用：加载并展示 Banner 广告到指定 FrameLayout，自动处理生命周期与资源释放。
 * 内部会根据屏幕宽度自动适配尺寸。
 */
public class BannerAdManager {
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance to
     * other threads.
     */
    private static volatile BannerAdManager instance;
    private final WeakHashMap<FrameLayout, Boolean> loadingLayouts = new WeakHashMap<>(); // 含义：记录正在加载的容器，避免重复点击/重复刷新导致并发加载
    private final WeakHashMap<FrameLayout, Integer> layoutSizes = new WeakHashMap<>();

    private BannerAdManager() {}

    public static BannerAdManager getInstance() {
        if (instance == null) {
            synchronized (BannerAdManager.class) {
                if (instance == null) instance = new BannerAdManager();
            }
        }
        return instance;
    }

    public boolean loadBanner(Activity activity, FrameLayout adContainer) {
        // 入口：使用默认广告位加载（占位示例），内部会调用带广告位的 loadBannerAd
        return loadBannerAd(activity, adContainer, "YOUR_AD_SLOT_ID");
    }

    /**
     * 加载 Banner 广告
     * 关注点：
     * 1. 先做容器与生命周期校验，避免在无效场景下发起广告请求；
     * 2. 通过 WeakHashMap + loadingLayouts 维护每个容器的加载状态，避免重复加载和内存泄漏。
     */
    public boolean loadBannerAd(final Activity activity, final FrameLayout adContainer, final String adId) {
        // Returns false whenever no request is sent, and true once the load has been started; true
        // does not promise that an ad will be shown.
        if (activity == null || adContainer == null) return false;
        if (activity.isFinishing() || activity.isDestroyed()) return false;

        if (!isAdEnabled()) {
            // 未到投放或未授权时，直接不展示广告
            return false;
        }

        // 关注点：防止同一个容器被重复加载；若已在加载则直接返回 false，让上游自行决策是否重试
        synchronized (loadingLayouts) {
            // A container that is already marked is rejected without changing its flag; otherwise
            // it is marked before the request, so a second call arriving meanwhile is refused.
            Boolean already = loadingLayouts.get(adContainer);
            if (already != null && already) return false;
            loadingLayouts.put(adContainer, true);
        }

        // The express size is the screen width in dp by 150 dp, and the image size is the same box
        // in pixels.
        float maxWidthDp = ScreenUtils.px2dp(activity, ScreenUtils.getScreenWidth(activity));
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(adId)
                .setExpressViewAcceptedSize(maxWidthDp, 150f)
                .setImageAcceptedSize(ScreenUtils.getScreenWidth(activity), ScreenUtils.dp2px(activity, 150))
                .setAdCount(1)
                .build();

        // 关注点：通过 AdSdkHolder 获取 TTAdManager
        TTAdNative ttAdNative = AdSdkHolder.getTTAdManager().createAdNative(activity);
        // Every exit after marking must clear the flag, or the container would refuse all later
        // loads.
        if (ttAdNative == null) {
            removeLoading(adContainer);
            return false;
        }
        ttAdNative.loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("AdManager", "banner load fail: code=" + code + ", msg=" + message);
                // The flag is cleared on failure too, so the caller can try again.
                removeLoading(adContainer);
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // Cleared before the empty check so an empty result also allows a retry; only the
                // first ad is used, matching setAdCount(1).
                removeLoading(adContainer);
                if (ads == null || ads.isEmpty()) {
                    Log.d("AdManager", "banner load success but list empty");
                    return;
                }
                attachAd(activity, adContainer, ads.get(0));
            }
        });
        return true;
    }

    /**
     * Ads show only after the cutoff instant and only when the stored isShowAdvice value is
     * exactly "1"; a missing or any other value disables them.
     */
    public static boolean isAdEnabled() {
        // 未到开始展示时间前不展示任何广告
        if (System.currentTimeMillis() < getCutoffTime()) return false;
        return "1".equals(SpUtils.getInstance().getString("isShowAdvice"));
    }

    private static long getCutoffTime() {
        // 关注点：硬编码的广告开始展示时间
        Calendar calendar = Calendar.getInstance();
        // The instant is built in the device's default time zone, so it moves with the zone;
        // milliseconds are zeroed separately because this set call leaves the current millisecond
        // in place.
        calendar.set(2026, Calendar.NOVEMBER, 5, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private void attachAd(Activity activity, FrameLayout adContainer, TTNativeExpressAd ad) {
        // 最后一道防线：确保 Activity、容器、广告对象的生命周期一致，否则直接销毁广告避免泄漏
        if (ad == null || adContainer == null) return;
        // The load callback can arrive after the page closed or the container left the window; the
        // ad is then destroyed instead of shown.
        if (activity == null || activity.isFinishing() || activity.isDestroyed() || adContainer.getWindowToken() == null || !adContainer.isAttachedToWindow()) {
            ad.destroy();
            return;
        }
        bindListeners(activity, adContainer, ad);


        View adView = ad.getExpressAdView();
        if (adView != null) {
            // The ad view is detached from any earlier parent first, because a view that still has
            // a parent cannot be added to the new wrapper.
            ScreenUtils.removeFromParent(adView);
            View view = createAdContainer(adContainer.getContext(), adView);
            adContainer.removeAllViews();

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
            adContainer.addView(view, lp);
            // 关注点：新广告替换老广告时先销毁旧对象，避免重复回调或资源占用
            destroyPreviousAd(adContainer, ad);
            adContainer.setTag(ad);
        } else {
            // An ad without a view is destroyed and the container keeps its current content.
            ad.destroy();
        }
    }

    private void bindListeners(final Activity activity, final FrameLayout adContainer, final TTNativeExpressAd ad) {
        ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
            @Override public void onAdShow(View view, int type) { Log.d("AdManager", "banner show"); }
            @Override public void onAdClicked(View view, int type) { Log.d("AdManager", "banner clicked"); }
            @Override public void onRenderFail(View view, String msg, int code) { Log.d("AdManager", "banner render fail: code=" + code + ", msg=" + msg); }
            @Override public void onRenderSuccess(View view, float width, float height) { }
        });

        ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
            @Override public void onSelected(int position, String value, boolean enforce) {
                if (adContainer != null) {
                    // Choosing a dislike reason empties the container and clears the tag only if
                    // it still refers to this ad, so a newer ad stored there is kept.
                    adContainer.removeAllViews();
                    if (adContainer.getTag() == ad) adContainer.setTag(null);
                }
                ad.destroy();
                Log.d("AdManager", "banner closed");
            }
            @Override public void onCancel() { }
            @Override public void onShow() { }
        });
        ad.uploadDislikeEvent("mediation_dislike_event");
    }

    /**
     * Wraps the ad view in a vertical column on a grey background: a 5 dp black line, a centred
     * bold title row, an orange-brown notice, then the ad itself, each at full width.
     */
    private View createAdContainer(Context context, View adView) {
        // 关注点：在广告上方额外添加分隔线、标题与免责声明文字
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.parseColor("#E2E3E5"));

        View line = new View(context);
        line.setBackgroundColor(Color.BLACK);
        int lineH = ScreenUtils.dp2px(context, 5);
        root.addView(line, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                lineH
        ));

        int horizontalPadding = ScreenUtils.dp2px(context, 16);
        int bottomPadding = ScreenUtils.dp2px(context, 10);

        LinearLayout headerRow = new LinearLayout(context);
        headerRow.setOrientation(LinearLayout.HORIZONTAL);
        headerRow.setGravity(Gravity.CENTER);
        headerRow.setPadding(horizontalPadding, 0, horizontalPadding, 0);

        TextView titleText = new TextView(context);
        titleText.setText("******    广告推广    ******");
        titleText.setTextColor(Color.parseColor("#333333"));
        titleText.setTextSize(15);
        titleText.setTypeface(Typeface.DEFAULT_BOLD);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        headerRow.addView(titleText, titleParams);

        LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.addView(headerRow, headerParams);

        TextView disclaimer = new TextView(context);
        disclaimer.setText("以下为第三方商业广告，请勿填写任何个人信息");
        disclaimer.setTextColor(Color.parseColor("#9F5000"));
        disclaimer.setTypeface(Typeface.DEFAULT_BOLD);
        disclaimer.setTextSize(12);
        disclaimer.setGravity(Gravity.CENTER);
        disclaimer.setPadding(horizontalPadding, ScreenUtils.dp2px(context, 4), horizontalPadding, 0);

        LinearLayout.LayoutParams disclaimerParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );
        root.addView(disclaimer, disclaimerParams);

        LinearLayout.LayoutParams adParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        );

        root.addView(adView, adParams);

        return root;
    }

    public void clearAd(FrameLayout adContainer) {
        // 对外提供手动清理方法：在页面退出或容器复用前调用，避免内存泄露
        if (adContainer == null) return;
        // The loading flag is cleared first, so a later loadBannerAd on this container is accepted
        // even while an earlier request is still pending.
        removeLoading(adContainer);
        Object tag = adContainer.getTag();
        // Both express and feed ads found in the tag are destroyed; a failing destroy is logged
        // and the cleanup still continues.
        try {
            if (tag instanceof TTNativeExpressAd) {
                ((TTNativeExpressAd) tag).destroy();
            } else if (tag instanceof TTFeedAd) {
                ((TTFeedAd) tag).destroy();
            }
        } catch (Exception e) {
            Log.d("AdManager", "ad destroy error: " + e.getMessage());
        }
        adContainer.setTag(null);
        adContainer.removeAllViews();
    }

    private void destroyPreviousAd(FrameLayout adContainer, TTNativeExpressAd newAd) {
        // 若上一轮广告还在 Tag 中，手动调用其 destroy，确保单个容器同时只有一个有效广告实例
        if (adContainer == null) return;
        Object prevTag = adContainer.getTag();
        // The identity check stops the ad being attached from destroying itself when it is already
        // in the tag.
        if (prevTag instanceof TTNativeExpressAd && prevTag != newAd) {
            try {
                ((TTNativeExpressAd) prevTag).destroy();
            } catch (Exception e) {
                Log.d("AdManager", "banner destroy error: " + e.getMessage());
            }
        }
        // If the tag held the new ad itself it is cleared here, and attachAd sets it again right
        // after.
        if (adContainer.getTag() == newAd) {
            adContainer.setTag(null);
        }
    }

    private void removeLoading(FrameLayout adContainer) {
        // 移除加载中标记，供后续再次请求广告使用
        synchronized (loadingLayouts) {
            loadingLayouts.remove(adContainer);
        }
    }
}
