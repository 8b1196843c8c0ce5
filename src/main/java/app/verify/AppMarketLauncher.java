package app.verify;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import java.util.List;

public class AppMarketLauncher {

    //检查应用有没有安装在此手机上
    private static boolean isPackageInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for an unknown package; that is caught and
        // leaves packageinfo null, so the method returns false.
        PackageInfo packageinfo = null;
        try {
            packageinfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageinfo != null;
    }

    /**
     * Returns a two-element array of package and activity class for the first listed store with an
     * activity on the device, or null when none has one.
     */
    private static String[] findMarketComponent(Context context) {
        String[] sComponent = {
                "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity",//华为应用商城
                "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity",//华为应用商城
                "com.xiaomi.market|com.xiaomi.market.ui.AppDetailActivity",//小米应用商店
                "com.bbk.appstore|com.bbk.appstore.router.ui.jump.JumpActivity",//VIVO应用商店
                "com.oppo.market|com.heytap.market.oaps.compatibility.WebBridgeCompatibleActivity",//OPPO应用商店
                "com.meizu.mstore|com.meizu.flyme.appcenter.activitys.AppMainActivity",//魅族应用商店
                "com.lenovo.leos.appstore|com.lenovo.leos.appstore.activities.AppDetailActivity",//联想应用商店
                "com.oneplus.market|com.oneplus.market.activity.ProductDetailActivity",//一加应用商店
        };

        // Only slot 0 is overwritten. The string switch is case-sensitive, so a brand such as
        // "xiaomi" matches no case and the list stays as declared. HONOR maps to the same store
        // entry as Huawei.
        String brand = android.os.Build.BRAND;
        switch (brand) {
            case "Huawei"://华为
                sComponent[0] = "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
                break;
            case "Xiaomi"://小米
                sComponent[0] = "com.xiaomi.market|com.xiaomi.market.ui.AppDetailActivity";
                break;
            case "VIVO"://VIVO
                sComponent[0] = "com.bbk.appstore|com.bbk.appstore.router.ui.jump.JumpActivity";
                break;
            case "OPPO"://OPPO
                sComponent[0] = "com.oppo.market|com.heytap.market.oaps.compatibility.WebBridgeCompatibleActivity";
                break;
            case "HONOR"://荣耀
                sComponent[0] = "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
                break;
            case "Meizu"://魅族
                sComponent[0] = "com.meizu.mstore|com.meizu.flyme.appcenter.activitys.AppMainActivity";
                break;
            case "Lenovo":
                sComponent[0] = "com.lenovo.leos.appstore|com.lenovo.leos.appstore.activities.AppDetailActivity";
                break;
            case "OnePlus":
                sComponent[0] = "com.oneplus.market|com.oneplus.market.activity.ProductDetailActivity";
                break;
        }

        boolean isSupport = false;
        // Each entry is split on a literal '|', escaped because split takes a regex, so cmp[0] is
        // the package and cmp[1] the activity; the loop stops at the first package that has any
        // activity.
        for (int i = 0; i < sComponent.length; i++) {
            String cmp[] = sComponent[i].split("\\|");
            isSupport = hasActivityForPackage(context, cmp[0]);
            if (isSupport) {
                return cmp;
            }
        }
        return null;
    }

    /**
     * 获取自己包的包名
     */
    public static String getOwnPackageName(Context context) {
        // Reads the name back from the PackageInfo of this app's own package; it is null only if
        // that lookup throws.
        String packageName = null;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            packageName = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            packageName = null;
        }

        return packageName;
    }


    /***
     已安装则直接启动应用，否则打开应用商城页面
     */
    public static void openAppMarket(Context context, String packageName) {
        // getLaunchIntentForPackage can return null even for an installed package without a
        // launcher activity, and that case also takes the market branch.
        Intent launchIntent = isPackageInstalled(context, packageName)
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (launchIntent != null) {
            context.startActivity(launchIntent);
        } else {
            // A null or empty package falls back to this app's own package, so the market shows
            // this app's page.
            if (packageName == null || packageName.length() == 0) {
                packageName = getOwnPackageName(context);
            }

            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://details?id=" + packageName));
            String component[] = findMarketComponent(context);
            // With no matching store the intent stays implicit, so any handler of market links may
            // resolve it.
            if (component != null) {
                intent.setClassName(component[0],component[1]);
            }
            // Checking first keeps startActivity from being called with an intent that nothing
            // resolves, which would throw ActivityNotFoundException.
            if (canResolveIntent(context, intent)) {
                context.startActivity(intent);
            } else {
                Toast.makeText(context, "没有找到应用商城", Toast.LENGTH_SHORT).show();
            }
        }
    }


    @SuppressLint("WrongConstant")
    public static boolean canResolveIntent(Context context, Intent intent) {
        List<ResolveInfo> resolveInfo = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        // True when at least one activity matches, including the explicit component set by the
        // caller.
        return resolveInfo.size() > 0;
    }

    //查询某个包是否有可启动的 Activity
    public static boolean hasActivityForPackage(Context context, String path) {
        final PackageManager packageManager = context.getPackageManager();
        // The query intent carries only a package and no action; any returned activity counts as
        // support, and a null or empty list counts as none.
        Intent intent = new Intent();

        intent.setPackage(path);

        final List<ResolveInfo> apps = packageManager.queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);

        return apps != null && apps.size() >= 1;
    }


}
