/*
 * Sets the status bar color and appearance on an activity's window. Colors can be darkened by a
 * 0-255 amount before they are applied. A light status bar is set through the standard system UI
 * flag and, by reflection, through two vendor-specific window flags that fail silently on other
 * devices.
 */
package app.config;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class StatusBarUtil {

    /**
     * Example: inFraction 51 gives fraction 1 - 51/255 = 0.8, so a channel of 200 becomes
     * (int)(160 + 0.5) = 160.
     */
    private static int darkenColor(@ColorInt int color, @IntRange(from = 0, to = 255) int inFraction) {
        // This early return keeps the color's own alpha. Any nonzero amount goes through the
        // arithmetic below, which makes the color fully opaque.
        if (inFraction == 0) return color;//转换成float除以255
        float fraction = 1f - inFraction / (float) 255;
        //获取到真实的rgb
        int blue = (int) (((color & 0xff) * fraction) + 0.5);
        int green = (int) ((((color >> 8) & 0xff) * fraction) + 0.5);
        int red = (int) ((((color >> 16) & 0xff) * fraction) + 0.5);
        //转换成int
        int alpha = 0xff << 24;//算好alpha通道
        // Alpha is forced to 0xff, so a darkened transparent color comes out as opaque black.
        return alpha | (red << 16) | (green << 8) | blue;
    }

    /**
     * 设置状态栏颜色，咋们最上面不是有个电池，时间显示布局吗？他就是状态栏，这个方法就是
     * 设置背景颜色，挺简单的
     *
     * @param activity               activity
     * @param color                  background color
     * @param colorChangeValue       color Change Value 0-255
     */
    public static void setStatusBarColor2(Activity activity,
                                          @ColorInt int color,
                                          @IntRange(from = 0, to = 255) int colorChangeValue) {
        //这个方法需要知道的是Android5.0之后才开始有的
        //设置状态栏可以使用颜色 全局性的一个标志 后面的颜色可以起作用的
        activity.getWindow().addFlags(WindowManager.LayoutParams
                .FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        //设置状统栏半透明，全透明什么的一个标志
        activity.getWindow().clearFlags(WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_STATUS);
        //设置状态栏颜色
        activity.getWindow().setStatusBarColor(darkenColor(color,
                colorChangeValue));
    }

    /**
     * Same as setStatusBarColor2: the colour darkened by statusBarAlpha (0-255).
     */
    public static void setColor(Activity activity, @ColorInt int color,
                                @IntRange(from = 0, to = 255) int statusBarAlpha) {
        setStatusBarColor2(activity, color, statusBarAlpha);
    }

    /**
     * A transparent status bar with the layout drawn under it.
     */
    public static void setTransparent(Activity activity) {
        // An amount of 0 keeps Color.TRANSPARENT transparent because of darkenColor's early
        // return.
        setStatusBarColor2(activity, Color.TRANSPARENT, 0);
        // setSystemUiVisibility replaces the whole flag set. Calling setLightStatusBar afterwards
        // drops these layout flags, and calling this afterwards drops the light flag.
        activity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * 设置状态栏亮色和暗色模式 android版本要大于6.0，太低无效
     * @param activity 要设置的activity
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void setLightStatusBar(Activity activity) {
        // Both vendor hooks are called on every device, and each becomes a no-op where its hidden
        // class or field is missing.
        setMiuiDarkMode(activity, true);
        setMeizuDarkMode(activity, true);
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * miui 可以设置状态栏亮色和暗色模式的文字
     * @param activity 要改变状态的activity
     * @param dark true为暗色，false为亮色
     */
    private static void setMiuiDarkMode(@NonNull Activity activity, boolean dark) {
        //拿到window通过反射的通用操作
        Window window = activity.getWindow();
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            // Both lookups throw on devices without this vendor class, and the catch below
            // swallows that.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            darkModeFlag = field.getInt(layoutParams);
            //拿到设置状态栏方法
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The second argument is the mask, so only the dark-mode bit changes: it is set when
            // dark is true and cleared otherwise.
            extraFlagField.invoke(window, dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
        }
    }

    /**
     * 魅族可以设置文字颜色，通过windowparams添加特殊的flag标记
     * @param activity 设置的activity
     * @param dark false是高亮色
     */
    private static void setMeizuDarkMode(@NonNull Activity activity, boolean dark) {
        try {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            Field darkFlag = WindowManager.LayoutParams.class
                    .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
            Field meizuFlags = WindowManager.LayoutParams.class
                    .getDeclaredField("meizuFlags");
            darkFlag.setAccessible(true);
            meizuFlags.setAccessible(true);
            // The flag constant is static, hence the null receiver. The per-window flags are read
            // from this window's attributes.
            int bit = darkFlag.getInt(null);
            int value = meizuFlags.getInt(lp);
            if (dark) {
                value |= bit;
            } else {
                value &= ~bit;
            }
            meizuFlags.setInt(lp, value);
            // The modified attributes are applied only when they are set back on the window.
            activity.getWindow().setAttributes(lp);
        } catch (Exception e) {
            //只能在魅族上设置
        }
    }
}
