package app.config;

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

public class MarketLauncher {
    private static String[] findAvailableMarket(Context context)
    {
        // Each entry is "package|activity". Slot 0 starts as a duplicate of slot 1 and may be
        // replaced by the brand's own store below.
        String[] markets = {
                "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity",
                "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity",
                "com.xiaomi.market|com.xiaomi.market.ui.AppDetailActivity",
                "com.bbk.appstore|com.bbk.appstore.ui.AppStoreTabActivity",
                "com.oppo.market|com.heytap.market.oaps.compatibility.WebBridgeCompatibleActivity",
                "com.meizu.mstore|com.meizu.flyme.appcenter.activitys.AppMainActivity",
                "com.lenovo.leos.appstore|com.lenovo.leos.appstore.activities.AppDetailActivity",
                "com.oneplus.market|com.oneplus.market.activity.ProductDetailActivity"
        };
        // Brand strings must match exactly, including case. Unknown brands keep the list order as
        // declared.
        switch (Build.BRAND)
        {
            case "Huawei":
            case "HONOR":
                markets[0]= "com.huawei.appmarket|com.huawei.appmarket.service.externalapi.view.ThirdApiActivity";
            break;
            case "Xiaomi":
                markets[0]= "com.xiaomi.market|com.xiaomi.market.ui.AppDetailActivity";
            break;
            case "VIVO":
                markets[0]= "com.bbk.appstore|com.bbk.appstore.ui.AppStoreTabActivity";
            break;
            case "OPPO":
                markets[0]= "com.oppo.market|com.heytap.market.oaps.compatibility.WebBridgeCompatibleActivity";
            break;
            case "Meizu":
                markets[0]= "com.meizu.mstore|com.meizu.flyme.appcenter.activitys.AppMainActivity";
            break;
            case "Lenovo":
                markets[0]= "com.lenovo.leos.appstore|com.lenovo.leos.appstore.activities.AppDetailActivity";
            break;
            case "OnePlus":
                markets[0]= "com.oneplus.market|com.oneplus.market.activity.ProductDetailActivity";
                break;
            default:
            break;
        }

        // The bound equals the array length. The first entry whose package exposes any activity
        // wins, so a brand-matched store in slot 0 is tried first.
        for(int i=0;i<8;i++)
        {
            // split takes a regex, so the pipe is escaped, giving {package, activity}.
            String[] temp = markets[i].split("\\|");
            boolean exist = hasActivityForPackage(context,temp[0]);
            if(exist)
            {
                return temp;
            }
        }

        return null;
    }

    public static String getAppPackageName (Context ctx)
    {
        PackageInfo info = null;

        try {
            // Looks up the calling app's own package, so the returned name is normally its own
            // package name.
            info = ctx.getPackageManager ().getPackageInfo (ctx.getPackageName() , 0);
        }
        catch (PackageManager.NameNotFoundException e) {
            return null;
        }

        return info.packageName;
    }

    public static void openMarket(Context context,String pkg)
    {
        // A null or empty package means the store page for the calling app itself.
        if(null==pkg || pkg.length()==0)
        {
            pkg=getAppPackageName(context);
        }
        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
        marketIntent.setData(Uri.parse("market://details?id=" + pkg));
        String[] tempArr = findAvailableMarket(context);
        if(null!=tempArr)
        {
            marketIntent.setClassName(tempArr[0],tempArr[1]);
        }
        // Checked first so that startActivity is never called with an intent no activity can take.
        if (isIntentResolvable(context,marketIntent)) {
            context.startActivity(marketIntent);
        }
        else
        {
            Toast.makeText(context, "没有找到应用商城", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressLint("WrongConstant")
    public static boolean isIntentResolvable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.GET_ACTIVITIES);
        return list.size() > 0;
    }

    public static boolean hasActivityForPackage(Context context,String  packageName)
    {
        // The intent carries only a package, so the query lists that package's activities without
        // filtering by action or data.
        Intent intent = new Intent()
                .setPackage(packageName);
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.GET_INTENT_FILTERS);
        return list != null && list.size() >= 1;
    }
}
