/*
 * Gathers device-integrity signals for an Android app: mock-location apps and flags, hook
 * frameworks, app-cloning or multi-instance setups, emulators, cloud phones, and location fixes
 * whose fields fall outside plausible ranges. One process-wide instance holds the application
 * context given to init, and the instance checks read PackageManager, ActivityManager,
 * UsageStatsManager, SensorManager and similar services through it, so init must run before any
 * non-static public method. Clone and cloud-phone detection add weighted points from many
 * independent probes and compare the total with a threshold; the other checks return lists of
 * readable labels. runAllChecks calls the public checks in a fixed order and folds them into a
 * SecurityCheckResult, and the static skipChecks flag short-circuits several of them.
 */
package app.config;

import android.app.ActivityManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class SecurityDetector {
    /**
     * volatile is required for the double-checked locking in getInstance: without it, another
     * thread could see a non-null reference before the constructor's writes are visible.
     */
    private static volatile SecurityDetector instance;
    /**
     * Null until init runs; instance methods that read it outside a try block throw
     * NullPointerException before then.
     */
    private Context context;
    /**
     * Written by checkInstalledClones with the formatted label of the first clone app it matches,
     * and reset to null at the start of isCloneEnvironment; it is public, shared by every caller,
     * and the last run wins.
     */
    public String suspiciousPackage;

    // 可疑模拟定位应用包名库
    private static final String[] fakeLocationPackages = {
            "com.lerist.fakelocation", "com.seeworld.life", "com.guangxin.fakelocation",
            "com.haochuang.fakelocation", "com.locationchanger", "com.fakegps.location.spoofer",
            "com.lexa.fakegps", "com.rosteam.gpsemulator", "com.mocklocations.app",
            "com.androsz.electricspoof", "com.fake.gps.location.free", "com.positionchanger.walk",
            "com.i6studio.fakegps", "com.cygery.repetitouch.free", "com.theappninjas.gpsjoystick",
            "com.aome.xposedlocation", "com.wuxiaobing.location", "com.zhc.mockgps",
            "com.yinxiu.mocklocation", "com.tiantian.imitationlocation", "com.linfaxin.locationfake",
            "com.location.faker", "com.gps.joystick", "com.virtual.location",
            "com.mock.gps.location.changer", "com.justmmock.location", "ltd.lemeng.mockmap",
            "com.teredy.popsimulator", "com.gpsmock.location",
            "com.faketravel.location", "com.mockgps.pro", "com.location.spoofer.fake",
            "com.virtualgps.location", "com.gps.simulator.pro", "com.fake.location.master",
            "com.location.modify", "com.gps.change.location", "com.mock.travel",
            "com.fake.gps.go", "com.location.simulator.pro", "com.gps.hook.location",
            "com.virtual.gps.master", "com.location.teleport", "com.fake.location.jump",
            "com.gps.magic.location", "com.mock.position.app", "com.location.wizard",
            "com.fake.gps.navigator", "com.gps.shift.location", "com.location.phantom",
            "com.mock.gps.tool", "com.fake.position.master", "com.location.shadow",
            "com.gps.freedom", "com.mock.location.pro.plus"
    };

    // Root管理器和Hook框架包名
    private static final String[] rootManagerPackages = {
            "de.robv.android.xposed.installer",
            "org.meowcat.edxposed.manager",
            "org.lsposed.manager",
            "com.solohsu.android.edxp.manager",
            "me.weishu.exp",
            "io.github.lsposed.lspatch",
            "com.saurik.substratum",
            "me.piebridge.brevent",
            "com.oasisfeng.island",
            "eu.chainfire.supersu",
            "com.koushikdutta.superuser",
            "me.phh.superuser",
            "com.noshufou.android.su",
            "com.topjohnwu.magisk"
    };

    // 需要检测的Native Hook库
    private static final String[] nativeHookLibraries = {
            "libxposed_art.so",
            "libriruloader.so",
            "liblsposed.so",
            "libepic.so",                 // Epic hook
            "libwhale.so"                 // Whale hook
    };

    // 分身应用包名
    private static final String[] cloneAppPackages = {
            "com.lbe.parallel", "com.begon.parallel", "com.qihoo.magic",
            "com.excelliance.multiaccounts", "com.dualspace.multispace",
            "com.virtual.space", "com.parallel.space", "com.multi.parallel",
            "com.clone.app", "com.twin.installer", "cn.chuci.and.wkfenshen",
            "com.hy.clone", "com.phantom.clone", "com.shadow.clone",
            "com.ghost.clone", "com.virtual.master", "com.multi.account",
            "com.app.cloner"
    };

    // 虚拟机和模拟器包名
    private static final String[] virtualMachinePackages = {
            "com.vmos.pro", "com.vmos.cloud",
            "com.genymotion.superuser",
            "com.bluestacks.bstfolder",
            "com.anbox.core",
            "com.noxgroup.app",
            "com.ldmnq.launcher3",
            "com.mumu.launcher",
            "com.bluestacks.cn_appplayer",
            "com.droid4x.application",
            "com.android.microemulator"
    };

    // 白名单包名（定位服务及各厂商系统应用）
    private static final String[] trustedPackages = {
            "com.google.android.gms", "com.google.android.location",
            "com.android.location.fused", "com.qualcomm.location",
            "com.mediatek.location", "com.mediatek.agps",
            "com.huawei.location", "com.huawei.lbs",
            "com.huawei.hms.location", "com.hihonor.location",
            "com.xiaomi.location", "com.xiaomi.lbs", "com.miui.location",
            "com.xiaomi.metoknlp", "com.miui.virtualsim", "com.miui.cloudservice",
            "com.xiaomi.mipicks", "com.miui.player", "com.miui.gallery",
            "com.miui.notes", "com.miui.calculator", "com.miui.weather2",
            "com.miui.cleanmaster", "com.miui.securitycenter",
            "com.miui.powerkeeper", "com.miui.daemon",
            "com.xiaomi.finddevice", "com.xiaomi.account",
            "com.xiaomi.push", "com.xiaomi.channel",
            "com.miui.vsimcore", "com.miui.cit",
            "com.oplus.location", "com.oppo.location",
            "com.coloros.location", "com.oneplus.location",
            "com.oplus.browser", "com.coloros.browser",
            "com.oppo.market", "com.coloros.appstore",
            "com.oppo.music", "com.coloros.soundrecorder",
            "com.oppo.camera", "com.coloros.gallery3d",
            "com.oppo.alarmclock", "com.coloros.calendar",
            "com.oppo.safecenter", "com.coloros.securepay",
            "com.oplus.gamecenter", "com.coloros.gamespace",
            "com.vivo.location", "com.vivo.lbs",
            "com.iqoo.location", "com.vivo.browser",
            "com.vivo.appstore", "com.vivo.music",
            "com.vivo.gallery", "com.vivo.camera",
            "com.vivo.alarmclock", "com.vivo.calendar",
            "com.vivo.weather", "com.vivo.wallet",
            "com.vivo.game", "com.vivo.space",
            "com.vivo.agent", "com.iqoo.service",
            "com.iqoo.monster",
            "com.samsung.android.location", "com.samsung.location",
            "com.samsung.android.app.sbrowser", "com.samsung.android.game.gamehome",
            "com.samsung.android.contacts", "com.samsung.android.messaging",
            "com.samsung.android.calendar", "com.samsung.android.camera",
            "com.samsung.android.gallery", "com.samsung.android.music",
            "com.samsung.android.weather", "com.samsung.android.wallet",
            "com.samsung.android.bixby",
            "com.meizu.location", "com.meizu.flyme.browser",
            "com.meizu.mstore", "com.meizu.music",
            "com.meizu.gallery", "com.meizu.camera",
            "com.meizu.alarmclock", "com.meizu.calendar",
            "com.meizu.weather", "com.meizu.safe",
            "com.lenovo.location", "com.motorola.location",
            "com.lenovo.browser", "com.motorola.camera",
            "com.motorola.gallery",
            "com.autonavi.minimap", "com.amap.android.location",
            "com.baidu.maplocation", "com.tencent.maplocation",
            "com.android.chrome", "com.android.vending",
            "com.android.providers.downloads", "com.android.providers.media",
            "com.android.settings"
    };

    /**
     * Private so that getInstance is the only way to obtain the detector.
     */
    private SecurityDetector() {}

    public static SecurityDetector getInstance() {
        // The unsynchronized first test avoids taking the lock once the instance exists; the
        // second test inside the lock stops two threads that both saw null from each building an
        // instance.
        if (instance == null) {
            synchronized (SecurityDetector.class) {
                if (instance == null) {
                    instance = new SecurityDetector();
                }
            }
        }
        return instance;
    }

    // ========== 核心检测功能 ==========

    public void init(Context context) {
        // Only the application context is stored, so the long-lived singleton does not pin an
        // Activity; calling init again replaces it.
        this.context = context.getApplicationContext();
    }

    public boolean isDeveloperOptionsEnabled() {
        // Reads the development-settings flag with a default of 0, so a device that lacks the
        // setting counts as having developer options off.
        return Settings.Secure.getInt(
                context.getContentResolver(),
                Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0
        ) != 0;
    }

    private static int getParentPid() {
        // Process.myPpid is reached by reflection; a missing or inaccessible method, or a
        // non-Integer result, falls through to -1, which callers read as unknown.
        try {
            // 通过反射调用 Process.myPpid()
            Object result = Class.forName("android.os.Process").getMethod("myPpid").invoke(null);
            if (result instanceof Integer) {
                return (Integer) result;
            }
        } catch (Exception e) {
            Log.d("SecurityDetector", "反射获取PPID失败: " + e.getMessage());
        }
        return -1;
    }

    private static String getParentProcessName() {
        int ppid;
        try {
            // Zero and negative values, including the -1 from a failed reflection call, end the
            // lookup with null before any /proc path is built.
            ppid = getParentPid();
            if (ppid <= 0) {
                return null;
            }
        } catch (Exception e) {
            Log.d("SecurityDetector", "获取父进程失败: " + e.getMessage());
            return null;
        }

        // 优先读取 cmdline（以 \0 结尾）
        try {
            // /proc/<pid>/cmdline holds the argument vector as NUL-separated strings, so reading
            // stops at the first 0 byte and keeps only the first argument; for the bytes "a\0b\0"
            // the result is "a".
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + ppid + "/cmdline"));
            StringBuilder builder = new StringBuilder();
            int ch;
            while ((ch = reader.read()) != 0 && ch != -1) {
                builder.append((char) ch);
            }
            reader.close();
            // An empty cmdline falls through to the comm file rather than returning an empty name.
            if (builder.length() > 0) {
                return builder.toString();
            }
        } catch (Exception ignored) {}

        // 其次读取 comm
        try {
            // comm holds the process's short name on a single line, so readLine is enough.
            BufferedReader reader = new BufferedReader(new FileReader("/proc/" + ppid + "/comm"));
            String name = reader.readLine();
            reader.close();
            if (name != null && !name.isEmpty()) {
                return name;
            }
        } catch (Exception ignored) {}

        // Null means neither proc file gave a name; isCloneEnvironment then skips the
        // parent-process probe.
        return null;
    }

    private List<String> getRunningPackages() {
        // Merges two sources chosen by API level and removes duplicates with a linear contains
        // test, so the cost grows with the square of the list size.
        List<String> runningPackages = new ArrayList<>();

        try {
            // Android 10+ (API 29+)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // On API 29 and above, process names come first, followed by recently used
                // packages not already present; process names can carry a ":suffix", so they may
                // not equal a bare package name in later exact lookups.
                runningPackages.addAll(collectRunningProcesses());
                List<String> recentPackages = getRecentlyUsedPackages();
                for (String pkg : recentPackages) {
                    if (!runningPackages.contains(pkg)) {
                        runningPackages.add(pkg);
                    }
                }
            } else {
                // Android 9及以下，使用传统方法
                runningPackages.addAll(getRecentlyUsedPackages());
                // Below API 29, recent usage comes first and foreground processes fill in what is
                // missing.
                List<String> foregroundPackages = getForegroundPackages();
                for (String pkg : foregroundPackages) {
                    if (!runningPackages.contains(pkg)) {
                        runningPackages.add(pkg);
                    }
                }
            }

        } catch (Exception e) {
            // Any exception drops what has been gathered so far, and the list is replaced
            // wholesale by the process-based result.
            Log.e("SecurityDetector", "获取运行应用失败", e);
            // 降级方案
            try {
                runningPackages = collectRunningProcesses();
            } catch (Exception ex) {
                Log.e("SecurityDetector", "降级方案也失败", ex);
            }
        }

        return runningPackages;
    }

    private List<String> collectRunningProcesses() {
        // Keeps only processes whose importance is at or below IMPORTANCE_VISIBLE, where lower
        // numbers mean more important, then appends the package of each running service;
        // duplicates are not removed here.
        List<String> runningProcesses = new ArrayList<>();

        try {
            // ActivityManager获取运行进程
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // 获取运行的应用进程
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        // FOREGROUND (100) and VISIBLE (200) pass this test, while a background
                        // SERVICE process (300) does not.
                        if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                            runningProcesses.add(process.processName);
                        }
                    }
                }

                // 获取运行的服务
                List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(100);
                // getRunningServices was asked for at most 100 entries, so any services beyond
                // that are not seen.
                if (services != null) {
                    for (ActivityManager.RunningServiceInfo service : services) {
                        // A package with several services is added once per service, alongside any
                        // entry it already has from the process loop.
                        runningProcesses.add(service.service.getPackageName());
                    }
                }
            }

        } catch (Exception e) {
            Log.e("SecurityDetector", "ActivityManager 获取失败", e);
        }

        return runningProcesses;
    }

    private List<String> getRecentlyUsedPackages() {
        // Lists packages that were in the foreground at some point in the last five minutes,
        // according to usage statistics.
        List<String> recentPackages = new ArrayList<>();

        try {
            // 使用UsageStatsManager
            UsageStatsManager usageStatsManager =
                    (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);

            if (usageStatsManager != null) {
                long endTime = System.currentTimeMillis();
                // 5 * 60 * 1000 = 300000 ms, so the window starts five minutes before the current
                // wall-clock time.
                long beginTime = endTime - 5 * 60 * 1000; // 最近5分钟

                // Daily buckets can begin well before beginTime, so each returned entry is
                // filtered again below by its own last-use time.
                List<UsageStats> usageStatsList = usageStatsManager.queryUsageStats(
                        UsageStatsManager.INTERVAL_DAILY,
                        beginTime,
                        endTime
                );

                if (usageStatsList != null) {
                    for (UsageStats usageStats : usageStatsList) {
                        // An entry must have been used inside the window and have a non-zero
                        // foreground total; a package that was only in the background, or last
                        // used six minutes ago, is left out.
                        if (usageStats.getLastTimeUsed() >= beginTime &&
                                usageStats.getTotalTimeInForeground() > 0) {
                            recentPackages.add(usageStats.getPackageName());
                        }
                    }
                }
            }

        } catch (SecurityException e) {
            // A SecurityException is logged only as a warning, and whatever the list held when the
            // exception occurred is returned.
            Log.w("SecurityDetector", "缺少 USAGE_STATS 权限");
        } catch (Exception e) {
            Log.e("SecurityDetector", "UsageStatsManager 获取失败", e);
        }

        return recentPackages;
    }

    /**
     * 获取系统属性
     */
    private static String getSystemProperty(String key) {
        // android.os.SystemProperties.get is a hidden API reached by reflection; when that fails,
        // the lookup falls back to the Java system properties, a separate set in which device keys
        // such as "ro.*" are normally absent.
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            java.lang.reflect.Method method = clazz.getMethod("get", String.class);
            Object result = method.invoke(null, key);
            if (result instanceof String) {
                // Only a String result is accepted; anything else continues to the fallback path.
                return (String) result;
            }
        } catch (Exception ignored) {}
        // 降级到 System.getProperty
        try {
            return System.getProperty(key);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns true on the first property whose lowercased value contains any keyword; a null value
     * skips that key.
     */
    private boolean isCloudPhoneByProperty() {
        String[] keys = {
                "ro.kernel.qemu",
                "ro.boot.qemu",
                "ro.product.manufacturer",
                "ro.build.characteristics",
                "ro.hardware.gralloc",
                "ro.board.platform"
        };
        // Matching is by substring, so a value such as "generic_x86" on ro.board.platform hits
        // "generic".
        String[] keywords = {"qemu", "vbox", "swiftshader", "generic", "cloudphone",
                "cph", "redfinger", "ldcloud", "duoyun", "vmos"};

        try {
            for (String k : keys) {
                String v = getSystemProperty(k);
                if (v == null) continue;
                String lv = v.toLowerCase();
                // ro.kernel.qemu is also accepted when its whole value is "1", which no keyword
                // would match.
                if ("ro.kernel.qemu".equals(k) && "1".equals(lv)) return true;
                for (String kw : keywords) {
                    if (lv.contains(kw)) return true;
                }
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Samples the accelerometer for up to 1500 ms on the calling thread and reports true when at
     * least one sample arrived but no later sample moved away from the first one; a device with no
     * accelerometer also returns true.
     */
    private boolean isAccelerometerStuck() {
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null) return false;
            Sensor accel = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accel == null) return true; // 无加速度计更可疑

            // One-element arrays let the anonymous listener write results that this method reads
            // after unregistering, since captured locals must be effectively final.
            final float[] last = new float[3];
            final boolean[] hasLast = {false};
            final boolean[] moving = {false};
            final CountDownLatch latch = new CountDownLatch(1);

            SensorEventListener l = new SensorEventListener() {
                @Override public void onSensorChanged(SensorEvent event) {
                    // The first event only records the baseline; movement is judged from the
                    // second event onward.
                    if (!hasLast[0]) {
                        last[0] = event.values[0];
                        last[1] = event.values[1];
                        last[2] = event.values[2];
                        hasLast[0] = true;
                        return;
                    }
                    // Each later event is compared with the first sample, not the previous one;
                    // from a baseline of (0, 9.81, 0), a reading of (0, 9.87, 0) gives dy = 0.06,
                    // which exceeds 0.05 and marks movement.
                    float dx = Math.abs(event.values[0] - last[0]);
                    float dy = Math.abs(event.values[1] - last[1]);
                    float dz = Math.abs(event.values[2] - last[2]);
                    if (dx > 0.05f || dy > 0.05f || dz > 0.05f) moving[0] = true;
                }
                @Override public void onAccuracyChanged(Sensor s, int a) {}
            };

            // Events arrive at the normal sensor delay, so only a handful of samples fit in the
            // window.
            sm.registerListener(l, accel, SensorManager.SENSOR_DELAY_NORMAL);
            // The await result is ignored, so the method continues once the wait ends by timeout
            // or count-down.
            latch.await(1500, TimeUnit.MILLISECONDS);
            // Unregistering before the flags are read stops further writes from the listener while
            // the result is being computed.
            sm.unregisterListener(l);

            // 若有采样但完全未变化，判为可疑
            return hasLast[0] && !moving[0];
        } catch (Exception e) {
            // 容错：异常不直接判定
            return false;
        }
    }

    private boolean containsPackage(String packageName, List<String> packageList) {
        // Null or empty arguments give false; otherwise the test is exact string equality through
        // List.contains.
        if (packageName == null || packageName.isEmpty() ||
                packageList == null || packageList.isEmpty()) {
            return false;
        }
        return packageList.contains(packageName);
    }

    public static boolean isEmulator() {
        // Each test is case-sensitive and any single match is enough; for example, a fingerprint
        // beginning with "generic" or one that contains "unknown" returns true.
        return (Build.FINGERPRINT.startsWith("generic"))
                || Build.FINGERPRINT.contains("unknown")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Public, static and mutable, so setting it affects every caller at once; when it is true,
     * several public checks return early without probing the device.
     */
    public static boolean skipChecks = false;

    private static boolean isHarmonyOs() {
        // Probes run in order and the first hit returns true, so later probes run only when
        // earlier ones fail.
        try {
            // 方法1：检查系统属性 ro.build.version.harmonyos
            String harmonyProp = getSystemProperty("ro.build.version.harmonyos");
            // Any non-empty value of this property counts, whatever its content.
            if (harmonyProp != null && !harmonyProp.isEmpty()) {
                return true;
            }

            // 方法2：检查系统属性 ro.build.display.id
            String displayId = getSystemProperty("ro.build.display.id");
            // The display id is lowercased before the substring test, so case in the property does
            // not matter.
            if (displayId != null && displayId.toLowerCase().contains("harmony")) {
                return true;
            }

            // 方法3：检查 Build 相关字段
            String fingerprint = Build.FINGERPRINT;
            // Build fields are lowercased before matching; a fingerprint containing "hmos"
            // anywhere matches.
            if (fingerprint != null) {
                String fp = fingerprint.toLowerCase();
                if (fp.contains("harmony") || fp.contains("hongmeng") || fp.contains("hmos")) {
                    return true;
                }
            }

            // 检查其他 Build 字段
            String display = Build.DISPLAY;
            if (display != null) {
                String d = display.toLowerCase();
                if (d.contains("harmony") || d.contains("hongmeng") || d.contains("hmos")) {
                    return true;
                }
            }

            // 方法4：检查厂商信息
            String manufacturer = Build.MANUFACTURER.toLowerCase();
            String brand = Build.BRAND.toLowerCase();
            // The version-property probe runs only when manufacturer or brand contains one of the
            // two vendor words.
            if (manufacturer.contains("huawei") || manufacturer.contains("honor") ||
                    brand.contains("huawei") || brand.contains("honor")) {
                // 华为/荣耀设备运行HarmonyOS的另一个标志
                String emuiVersion = getSystemProperty("ro.build.version.emui");
                if (emuiVersion != null && !emuiVersion.isEmpty()) {
                    // EMUI 版本以 11~14 开头时视为 HarmonyOS
                    if (emuiVersion.startsWith("11") || emuiVersion.startsWith("12") ||
                            emuiVersion.startsWith("13") || emuiVersion.startsWith("14")) {
                        return true;
                    }
                }
            }

            // 方法5：检查华为特有的类
            try {
                // Loading succeeds only if that class is present on the device's class path; a
                // ClassNotFoundException is absorbed and the method goes on to return false.
                Class.forName("com.huawei.system.BuildEx");
                return true;
            } catch (ClassNotFoundException ignored) {}

        } catch (Exception e) {
            // Other exceptions from any probe end the scan with false after logging.
            Log.e("SecurityDetector", "鸿蒙检测异常: " + e.getMessage(), e);
        }

        return false;
    }

    private boolean isPackageInstalled(PackageManager pm, String packageName) {
        // Flags value 0 asks only for the basic record; NameNotFoundException means not installed,
        // and any other exception propagates to the caller.
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean hasSuBinary() {
        // Only these three fixed locations are tested, by existence alone.
        String[] paths = {"/system/bin/su", "/system/xbin/su", "/sbin/su"};
        for (String path : paths) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return false;
    }

    private boolean isEmulatorBuild() {
        // Checks Build fields with case-sensitive substrings in a fixed order, and the first match
        // returns true; on API 29 and above a miss falls back to isEmulator, while below API 29
        // the result is false.
        try {
            String buildFingerprint = Build.FINGERPRINT;

            // "test-keys" matches any fingerprint built with test signing keys, not only emulator
            // images.
            if (buildFingerprint.contains("generic") ||
                    buildFingerprint.contains("vbox") ||
                    buildFingerprint.contains("test-keys") ||
                    buildFingerprint.contains("google_sdk") ||
                    buildFingerprint.contains("sdk_x86") ||
                    buildFingerprint.contains("emulator")) {
                return true;
            }

            String buildModel = Build.MODEL;
            if (buildModel.contains("google_sdk") ||
                    buildModel.contains("Emulator") ||
                    buildModel.contains("Android SDK")) {
                return true;
            }

            String buildManufacturer = Build.MANUFACTURER;
            if (buildManufacturer.contains("Genymotion") ||
                    buildManufacturer.contains("Bluestacks") ||
                    buildManufacturer.contains("Nox") ||
                    buildManufacturer.contains("Mumu") ||
                    buildManufacturer.contains("LDPlayer")) {
                return true;
            }

            String hardware = Build.HARDWARE;
            // Hardware names are tested in addition to fingerprint, model and manufacturer.
            if (hardware.contains("goldfish") ||
                    hardware.contains("ranchu") ||
                    hardware.contains("vbox86")) {
                return true;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                return isEmulator();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean isVmosEnvironment() {
        // These names are read from the Java system properties, not device properties, so a match
        // needs a non-empty value in the running VM.
        try {
            String[] vmosProperties = {
                    "vmos", "virtualmaster", "vmos_rom",
                    "ro.vmos", "persist.vmos"
            };

            for (String prop : vmosProperties) {
                String value = System.getProperty(prop);
                if (value != null && !value.isEmpty()) {
                    return true;
                }
            }

            // Fingerprint and model are lowercased first, so case does not affect these tests.
            String buildFingerprint = Build.FINGERPRINT.toLowerCase();
            if (buildFingerprint.contains("vmos") ||
                    buildFingerprint.contains("virtualmaster")) {
                return true;
            }

            String buildModel = Build.MODEL.toLowerCase();
            if (buildModel.contains("vmos") ||
                    buildModel.contains("virtual master")) {
                return true;
            }

            // Path probes rely on File.exists, which also reports false when the path is not
            // readable by this app.
            String[] vmosPaths = {
                    "/data/data/com.vmos.pro",
                    "/data/data/com.vmos.cloud",
                    "/sdcard/vmos"
            };

            for (String path : vmosPaths) {
                if (new File(path).exists()) {
                    return true;
                }
            }

        } catch (Exception e) {
            Log.e("SecurityDetector", "VMOS检测异常", e);
        }
        return false;
    }

    private static boolean isSystemApp(PackageInfo pi) {
        // A package without applicationInfo is treated as a user app.
        if (pi.applicationInfo == null) return false;

        // Counts as system if either system flag is set, or if the uid is below 10000, where
        // ordinary app uids begin.
        int flags = pi.applicationInfo.flags;
        // 系统应用
        if ((flags & ApplicationInfo.FLAG_SYSTEM) != 0) return true;
        // 更新的系统应用
        if ((flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) return true;
        // 系统UID
        if (pi.applicationInfo.uid < 10000) return true;

        return false;
    }

    private static int checkSignature(Context context) {
        // Below API 28 signingInfo stays null and the method returns 0; at API 28 and above it
        // returns 40 only when the APK contents have more than one signer.
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();

            // 获取所有签名
            PackageInfo packageInfo;
            // The flag requested depends on the API level, while only the API 28+ branch can
            // produce a non-zero score.
            if (Build.VERSION.SDK_INT >= 28) {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
            } else {
                packageInfo = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            }

            SigningInfo signingInfo = null;
            if (Build.VERSION.SDK_INT >= 28) {
                signingInfo = packageInfo.signingInfo;
            }
            if (signingInfo != null) {
                // 检测多签名
                Signature[] signatures = null;
                if (Build.VERSION.SDK_INT >= 28) {
                    signatures = signingInfo.getApkContentsSigners();
                }
                if (signatures != null && signatures.length > 1) {
                    return 40;
                }
            }
        } catch (Exception e) {
            // Lookup failures score 0, so an error never counts as a signature problem.
            Log.d("SecurityDetector", "签名检测失败: " + e.getMessage());
        }
        return 0;
    }

    private static boolean isWhitelistedPackage(String pkg) {
        // Matching is by substring anywhere in the lowercased name, so any package whose name
        // merely contains one of these vendor words is accepted along with the vendors' own
        // packages.
        String lower = pkg.toLowerCase();
        // 华为生态
        if (lower.contains("huawei") || lower.contains("honor") ||
                lower.contains("hicloud") || lower.contains("emui") ||
                lower.contains("harmony") || lower.contains("hmos") ||
                lower.contains("hongmeng") || lower.contains("hihonor") ||
                lower.startsWith("com.huawei.") || lower.startsWith("com.hihonor.") ||
                lower.startsWith("com.harmonyos.") || lower.startsWith("ohos.") ||
                lower.contains(".hwid.") || lower.contains(".hms.") ||
                lower.contains(".hicloud.") || lower.contains(".appgallery.") ||
                lower.contains(".browser.huawei") || lower.contains(".weather.huawei") ||
                lower.contains(".music.huawei") || lower.contains(".video.huawei") ||
                lower.contains(".camera.huawei") || lower.contains(".gallery.huawei")) {
            return true;
        }

        // 其他厂商
        if (lower.contains("xiaomi") || lower.contains("miui")) return true;
        if (lower.contains("oppo") || lower.contains("coloros")) return true;
        if (lower.contains("oneplus") || lower.contains("oplus")) return true;
        if (lower.contains("realme")) return true;
        if (lower.contains("vivo") || lower.contains("iqoo")) return true;
        if (lower.contains("samsung") || lower.contains("sec")) return true;
        if (lower.contains("meizu") || lower.contains("flyme")) return true;
        if (lower.contains("lenovo") || lower.contains("motorola") || lower.contains("moto")) return true;

        // Google/高通/联发科
        if (lower.startsWith("com.google.") || lower.startsWith("com.android.")) return true;
        if (lower.contains("qualcomm") || lower.contains("mediatek")) return true;

        return false;
    }

    private static int checkEnvironmentVariables() {
        // Returns 70 on the first environment variable whose lowercased name contains a cloning
        // keyword, or whose value contains the listed package name; otherwise 0.
        try {
            Map<String, String> env = System.getenv();
            for (String key : env.keySet()) {
                String k = key.toLowerCase();
                // The value is fetched again by key; a null here throws, and the outer catch turns
                // that into a 0 score.
                String v = System.getenv(key).toLowerCase();
                if (k.contains("clone") || k.contains("phantom") || k.contains("virtual") ||
                        k.contains("parallel") || v.contains("com.hy.clone")) {
                    return 70;
                }
            }
        } catch (Exception ignored) {}
        return 0;
    }

    private static boolean isTrustedPackage(String packageName) {
        // Exact, case-sensitive comparison against the fixed list; unlike isWhitelistedPackage
        // there is no substring match.
        if (packageName == null || packageName.isEmpty()) return false;
        for (String trusted : trustedPackages) {
            if (trusted.equals(packageName)) {
                return true;
            }
        }
        return false;
    }

    private static int checkFileSystem(Context context) {
        // First tries to create a file under /system; success means that partition was writable,
        // so the file is deleted and 50 is returned. Otherwise the app's data directory must be
        // both readable and writable to score 0, and anything else scores 45.
        try {
            // 检测1 - 尝试创建/system目录文件（应该失败）
            File testFile = new File("/system/test_clone_" + System.currentTimeMillis());
            // The timestamp in the name keeps the attempt from colliding with an existing file; an
            // IOException here is expected and simply moves on to the second test.
            try {
                if (testFile.createNewFile()) {
                    testFile.delete();
                    return 50;
                }
            } catch(Exception e) {}

            // 检测2 - data目录权限异常
            File dataDir = context.getDataDir();
            // getDataDir requires API 24; on older devices the call fails, and the outer catch
            // gives 0.
            if (dataDir.canWrite() && dataDir.canRead()) return 0;

            return 45;
        } catch(Exception e) {
            Log.d("SecurityDetector", "文件系统检测失败: " + e.getMessage());
        }
        return 0;
    }

    private static int checkClonePaths(Context context) {
        // Two independent probes, each with its own catch so a failure in the first still lets the
        // second run; the first hit returns 75 for split-APK paths or 70 for provider authorities.
        try {
            PackageManager pm = context.getPackageManager();
            String myPkg = context.getPackageName();

            // 方法1: 通过 PackageManager 检测分身空间
            try {
                PackageInfo pi = pm.getPackageInfo(myPkg, 0);
                ApplicationInfo ai = pi.applicationInfo;

                // 检测分身空间的安装路径
                if (ai.splitSourceDirs != null && ai.splitSourceDirs.length > 0) {
                    // Each split APK path is tested for directory fragments; "/user_de/" is
                    // included along with the cloning words.
                    for (String path : ai.splitSourceDirs) {
                        if (path.contains("/clone/") ||
                                path.contains("/dual/") ||
                                path.contains("/parallel/") ||
                                path.contains("/user_de/")) {
                            Log.w("SecurityDetector", "检测到鸿蒙分身安装路径: " + path);
                            return 75;
                        }
                    }
                }
            } catch (Exception e) {
                // 忽略
            }

            // 方法2: 检测 ContentProvider authority
            try {
                // GET_PROVIDERS lists the content providers declared by this app, and their
                // authorities are tested for cloning words.
                PackageInfo pi = pm.getPackageInfo(myPkg, PackageManager.GET_PROVIDERS);
                if (pi.providers != null) {
                    for (ProviderInfo provider : pi.providers) {
                        // authority 含分身关键字
                        if (provider.authority != null &&
                                (provider.authority.contains("clone") || provider.authority.contains("dual") || provider.authority.contains("parallel"))) {
                            return 70;
                        }
                    }
                }
            } catch (Exception e) {
                // 忽略
            }

        } catch (Exception e) {
            Log.d("SecurityDetector", "鸿蒙多实例检测失败: " + e.getMessage());
        }
        return 0;
    }

    private static int checkHuaweiCloneFeatures(Context context) {
        // Returns 40 if any of three external-storage folders exists, then 50 if any environment
        // variable name starts with one of three prefixes, and 0 otherwise.
        try {
            // 检测华为分身特有目录
            String[] huaweiCloneDirs = {
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Huawei/Clone",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Honor/Clone",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Harmony/Clone"
            };

            for (String dirPath : huaweiCloneDirs) {
                File dir = new File(dirPath);
                if (dir.exists()) {
                    return 40;
                }
            }

            // 检测分身相关环境变量前缀
            String[] huaweiEnvVars = {"HWMF_", "HICLONE_", "HARMONY_CLONE_"};
            for (String prefix : huaweiEnvVars) {
                // The environment map is fetched again for each prefix; it is the same map each
                // time, so only the prefix changes between passes.
                Map<String, String> env = System.getenv();
                for (String key : env.keySet()) {
                    if (key.startsWith(prefix)) {
                        return 50;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("SecurityDetector", "鸿蒙特殊检测失败: " + e.getMessage());
        }
        return 0;
    }

    private int checkInstalledClones(Context context) {
        // Walks every installed package visible to this app, skips trusted, vendor-whitelisted and
        // system packages, and returns 90 at the first remaining one whose name matches; only that
        // first match is recorded in suspiciousPackage.
        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packages = pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(0));
            } else {
                packages = pm.getInstalledPackages(0);
            }

            if (packages == null) return 0;

            for (PackageInfo pi : packages) {
                // The lowercased copy is used for matching, while the trust tests and the recorded
                // label use the name as installed.
                String pkg = pi.packageName.toLowerCase();

                // 显式跳过明确的非分身应用
                if (isTrustedPackage(pi.packageName) ||
                        isWhitelistedPackage(pi.packageName) ||
                        isSystemApp(pi)) {
                    continue;
                }

                // matchType only feeds the log line; found decides the result.
                String matchType = "";
                boolean found = false;

                // 精确匹配 - 完整包名或前缀
                if (pkg.equals("com.hy.clone") ||
                        pkg.equals("com.lbe.parallel") ||
                        pkg.equals("com.begon.parallel") ||
                        pkg.equals("com.qihoo.magic") ||
                        pkg.equals("cn.chuci.and.wkfenshen") ||
                        pkg.equals("com.virtual.master") ||
                        pkg.equals("com.app.cloner") ||
                        pkg.equals("com.excelliance.multiaccounts") ||
                        pkg.equals("com.dualspace.multispace") ||
                        pkg.equals("com.parallel.space") ||
                        pkg.startsWith("com.vmos.") ||
                        pkg.startsWith("com.noxgroup.") ||
                        pkg.startsWith("com.bluestacks.") ||
                        pkg.startsWith("com.ldmnq.") ||
                        pkg.startsWith("com.mumu.")) {

                    // Exact names and a few prefixes are matched without any vendor exclusion.
                    found = true;
                    matchType = "精确匹配";
                }
                // 模糊匹配 - 包含分身关键字
                else if (pkg.contains("clone") ||
                        pkg.contains("parallel") ||
                        pkg.contains("dualspace") ||
                        pkg.contains("vmos") ||
                        pkg.contains("nox") ||
                        pkg.contains("bluestack") ||
                        pkg.contains("mumu") ||
                        pkg.contains("ldplayer")) {

                    // 排除华为、小米、oppo等正规厂商
                    if (!pkg.contains("xiaomi") &&
                            !pkg.contains("miui") &&
                            !pkg.contains("huawei") &&
                            !pkg.contains("honor") &&
                            !pkg.contains("oppo") &&
                            !pkg.contains("vivo") &&
                            !pkg.contains("samsung")) {
                        // Keyword matches count only when none of the vendor words appear in the
                        // name, so a vendor package containing "clone" is not flagged even if it
                        // got past the whitelist.
                        found = true;
                        matchType = "模糊匹配";
                    }
                }

                if (found) {
                    // The field is overwritten on every hit and is not cleared here on a miss;
                    // isCloneEnvironment clears it before calling this method.
                    suspiciousPackage = formatAppLabel(pi.packageName);

                    Log.w("SecurityDetector",
                            String.format("发现可疑应用 [%s]: %s", matchType, formatAppLabel(pi.packageName)));
                    // Scanning stops at the first match, so later suspicious packages are never
                    // seen.
                    return 90;
                }
            }
        } catch (Exception e) {
            Log.e("SecurityDetector", "检测已安装应用失败", e);
        }
        return 0;
    }

    private static int checkNativeMaps() {
        // Scans this process's own memory map line by line and returns 85 as soon as a lowercased
        // line names one of the listed libraries or the package string.
        try {
            int pid = android.os.Process.myPid();
            String line;
            java.io.BufferedReader reader = new java.io.BufferedReader(
                    new java.io.FileReader("/proc/" + pid + "/maps"));

            // Each line of the maps file describes one mapped region, and mapped files carry their
            // path at the end of the line.
            while ((line = reader.readLine()) != null) {
                String lower = line.toLowerCase();
                if (lower.contains("libclone.so") ||
                        lower.contains("libphantom.so") ||
                        lower.contains("libvirtual.so") ||
                        lower.contains("libparallel.so") ||
                        lower.contains("libdual.so") ||
                        lower.contains("libsandbox.so") ||
                        lower.contains("com.hy.clone") ||
                        lower.contains("libhook.so")) {

                    reader.close();
                    return 85;
                }
            }
            reader.close();
        } catch (Exception e) {
            Log.d("SecurityDetector", "SO库检测失败: " + e.getMessage());
        }
        return 0;
    }

    private boolean checkHookLibraries() {
        // Reads the same maps file as checkNativeMaps, but matches nativeHookLibraries
        // case-sensitively and returns a plain true or false; all errors give false.
        try {
            // myPid is reached by reflection here; failure lands in the catch and reports no hook
            // library.
            int pid = (int) Class.forName("android.os.Process")
                    .getMethod("myPid").invoke(null);
            BufferedReader reader = new BufferedReader(
                    new FileReader("/proc/" + pid + "/maps"));
            String line;

            while ((line = reader.readLine()) != null) {
                for (String lib : nativeHookLibraries) {
                    if (line.contains(lib)) {
                        reader.close();
                        return true;
                    }
                }
            }
            reader.close();
        } catch (Exception e) {
            // 忽略
        }
        return false;
    }

    private static boolean checkSandboxDirs(Context context) {
        // Gathers the app's own storage directories plus external storage and tests each
        // lowercased path with hasClonePath; null external and OBB directories become empty
        // strings and are skipped.
        String[] paths = {
                context.getDataDir().getAbsolutePath(),
                context.getFilesDir().getAbsolutePath(),
                context.getCacheDir().getAbsolutePath(),
                context.getExternalFilesDir(null) != null ?
                        context.getExternalFilesDir(null).getAbsolutePath() : "",
                context.getObbDir() != null ?
                        context.getObbDir().getAbsolutePath() : "",
                Environment.getExternalStorageDirectory().getAbsolutePath()
        };

        for (String path : paths) {
            if (path != null && !path.isEmpty()) {
                String p = path.toLowerCase();
                // A path such as "/storage/emulated/0/clone/files" contains "/clone/" and returns
                // true at once.
                if (hasClonePath(p)) return true;
            }
        }
        return false;
    }

    private static int checkRunningClones(Context context) {
        // Returns 50 when any running process is one of the listed packages or a secondary process
        // of one, and 0 otherwise.
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) return 0;

            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes == null) return 0;

            String[] clonePatterns = {
                    "com.hy.clone", "com.lbe.parallel", "com.begon.parallel",
                    "com.qihoo.magic", "com.virtual.master", "com.app.cloner"
            };

            for (ActivityManager.RunningAppProcessInfo proc : processes) {
                for (String pattern : clonePatterns) {
                    // The ":" suffix form catches secondary processes: "com.lbe.parallel:remote"
                    // matches, while "com.lbe.parallelx" does not.
                    if (proc.processName.equals(pattern) ||
                            proc.processName.startsWith(pattern + ":")) {
                        return 50;
                    }
                }
            }
        } catch (Exception e) {
            Log.d("SecurityDetector", "运行应用检测失败: " + e.getMessage());
        }
        return 0;
    }

    private static int checkSensorAvailable(Context context) {
        // A missing sensor service scores 30 and a missing accelerometer 25; an exception scores
        // 0.
        try {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            if (sm == null) return 30;

            // 检测加速度传感器是否可用
            Sensor accelerometer = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer == null) return 25;

        } catch (Exception e) {
            Log.d("SecurityDetector", "传感器检测失败: " + e.getMessage());
        }
        return 0;
    }

    private boolean hasHookStackTrace() {
        // new Throwable() captures the current thread's stack at this call; each frame's class and
        // method names are tested case-sensitively.
        try {
            for (StackTraceElement element : new Throwable().getStackTrace()) {
                String className = element.getClassName();
                String methodName = element.getMethodName();

                // The method-name tests are lowercase, so this detector's own frames, such as
                // hasHookStackTrace and getHookApps with a capital H, do not match.
                if (className.contains("XposedBridge") ||
                        className.contains("EdHooker") ||
                        className.contains("LSPosed") ||
                        className.contains("SandHook") ||
                        className.contains("Whale") ||
                        className.contains("Epic") ||
                        methodName.contains("xposed") ||
                        methodName.contains("hook") ||
                        methodName.contains("lspatch")) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private boolean hasXposedProperties() {
        // These keys are looked up in the Java system properties of this VM, not in device
        // properties; any non-null value counts.
        try {
            return System.getProperty("de.robv.android.xposed.installer") != null ||
                    System.getProperty("xposedversion") != null ||
                    System.getProperty("lsposed") != null;
        } catch (Exception e) {
            return false;
        }
    }

    private static int checkInstallTime(Context context) {
        // A first-install time in the future scores 60; an update landing later than install but
        // less than one second after it scores 45.
        try {
            PackageInfo pi = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);

            long installTime = pi.firstInstallTime;
            long updateTime = pi.lastUpdateTime;

            if (installTime > System.currentTimeMillis()) return 60;
            // With install at 1000 ms and update at 1500 ms the gap is 500, so the result is 45;
            // equal times score 0 because the update must be strictly later.
            if (updateTime - installTime < 1000 && updateTime > installTime) {
                return 45;
            }
        } catch (Exception e) {
            Log.d("SecurityDetector", "时间戳检测失败: " + e.getMessage());
        }
        return 0;
    }

    private boolean matchesAny(List<String> patterns, String target) {
        // Tests containment in both directions, so a pattern and a target that are equal, or where
        // one embeds the other, count as a match; the first hit returns true.
        for (String p : patterns) {
            if (p.contains(target) || target.contains(p)) {
                return true;
            }
        }
        return false;
    }

    private static boolean looksLikeClone(String process) {
        // The caller lowercases the name first, since every keyword here is lowercase.
        return process.contains("clone") ||
                process.contains("phantom") ||
                process.contains("parallel") ||
                process.contains("dual") ||
                process.contains("multi") ||
                process.contains("virtual") ||
                process.contains("sandbox") ||
                process.contains("shadow");
    }

    private static boolean hasClonePath(String path) {
        // Fragments carry slashes so that they match whole path segments or segment starts;
        // "/multi." and "/com.phantom." match only at the start of a segment.
        return path.contains("/com.hy.clone/") ||
                path.contains("/com.phantom.") ||
                path.contains("/parallel/") ||
                path.contains("/clone/") ||
                path.contains("/dual/") ||
                path.contains("/multi.") ||
                path.contains("/virtual/") ||
                path.contains("/sandbox/") ||
                path.contains("/container/") ||
                path.contains("/vmos/") ||
                path.contains("/lbe/") ||
                path.contains("/360/") ||
                path.contains("/分身/") ||
                path.contains("/多开/");
    }

    private String stripParentheses(String name) {
        // Returns the text between the last "(" and the last ")", which recovers the package from
        // a formatAppLabel string; "Foo (com.x.y)" gives "com.x.y".
        if (name == null || name.isEmpty()) {
            return name;
        }

        int start = name.lastIndexOf("(");
        int end = name.lastIndexOf(")");

        // Without a well-ordered pair the name comes back unchanged, so a bare package name passes
        // through as is.
        if (start != -1 && end != -1 && end > start) {
            return name.substring(start + 1, end);
        }

        return name;
    }

    private String formatAppLabel(String packageName) {
        // Produces "Label (package)" when a label is found; getAppLabel falls back to the package
        // name, and then only the package is returned.
        String label = getAppLabel(packageName);

        if (label.equals(packageName)) {
            return packageName;
        }

        return label + " (" + packageName + ")";
    }

    private AppInfo buildAppInfo(String packageName, MockAppState state) {
        // Package name, label and state are set before the lookup, so they stay filled in even
        // when the package record cannot be read.
        AppInfo info = new AppInfo();
        info.packageName = packageName;
        info.appLabel = getAppLabel(packageName);
        info.state = state;

        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);

            info.versionName = pi.versionName;
            info.versionCode = pi.versionCode;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // longVersionCode is filled only on API 28 and above; below that it keeps its
                // default of 0.
                info.longVersionCode = pi.getLongVersionCode();
            }

            // enabled stays false when applicationInfo is missing.
            info.enabled = pi.applicationInfo != null && pi.applicationInfo.enabled;
            info.systemApp = isSystemApp(pi);

            info.firstInstallTime = pi.firstInstallTime;
            info.lastUpdateTime = pi.lastUpdateTime;

        } catch (Exception e) {
            Log.e("SecurityDetector", "获取应用信息失败: " + packageName, e);
        }

        return info;
    }

    private String getAppLabel(String packageName) {
        // Null or empty input is returned unchanged, and any lookup failure returns the package
        // name itself.
        if (packageName == null || packageName.isEmpty()) {
            return packageName;
        }

        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(packageName, 0);
            return (String) pm.getApplicationLabel(appInfo);
        } catch (Exception e) {
            return packageName;
        }
    }

    private List<String> getForegroundPackages() {
        // Unlike collectRunningProcesses, only processes exactly at IMPORTANCE_FOREGROUND are
        // kept; visible-only processes are left out.
        List<String> foregroundPackages = new ArrayList<>();

        try {
            // 使用ActivityManager获取前台应用
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo process : processes) {
                        // 只获取前台进程
                        if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            foregroundPackages.add(process.processName);
                        }
                    }
                }
            }

        } catch (Exception e) {
            Log.e("SecurityDetector", "获取前台应用失败", e);
        }

        return foregroundPackages;
    }

    private String getGpuRenderer() {
        // When the renderer property is empty, Build.HARDWARE is returned instead, so the caller's
        // keyword test then runs against the hardware name; an exception gives null.
        try {
            // 尝试从系统属性获取
            String renderer = getSystemProperty("ro.product.gpu.renderer");
            if (renderer != null && !renderer.isEmpty()) {
                return renderer;
            }

            // 无法获取时使用 Build.HARDWARE
            return Build.HARDWARE;
        } catch (Exception e) {
            return null;
        }
    }

    // ========== 公共API ==========
    public List<String> getMockLocationApps() {
        // Lists installed blacklist packages by label first, then adds running mock-permission
        // apps not already present; there is no skipChecks test here, so only the permission half
        // is suppressed by that flag.
        List<String> mockApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        for (String pkg : fakeLocationPackages) {
            if (isPackageInstalled(pm, pkg)) {
                mockApps.add(formatAppLabel(pkg));
            }
        }

        List<String> permissionApps = getMockPermissionApps();
        for (String pkg : permissionApps) {
            // Both lists hold formatted labels, so "Foo (com.x)" from the permission scan matches
            // the same entry from the blacklist and is not added twice.
            if (!matchesAny(mockApps, pkg)) {
                // The prefix marks apps found only through the permission scan, not through the
                // package list.
                mockApps.add("可疑: " + pkg);
            }
        }

        return mockApps;
    }

    public List<String> getMockPermissionApps() {
        // Flags apps that request ACCESS_MOCK_LOCATION, are neither system nor trusted, and appear
        // in the running-package list; each is returned as a formatted label.
        List<String> suspiciousApps = new ArrayList<>();

        // 在跳过检测模式下，返回空列表
        if (skipChecks) {
            return suspiciousApps;
        }

        try {
            PackageManager pm = context.getPackageManager();
            List<PackageInfo> packages;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // API 33 needs the PackageInfoFlags overload; both branches ask for each package's
                // requested permissions.
                packages = pm.getInstalledPackages(PackageManager.PackageInfoFlags.of(PackageManager.GET_PERMISSIONS));
            } else {
                packages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
            }

            // The running list is built once before the loop, so every package is tested against
            // the same snapshot.
            List<String> runningPackages = getRunningPackages();

            for (PackageInfo pi : packages) {
                // Packages that request no permissions are skipped.
                if (pi.requestedPermissions == null) continue;

                for (String permission : pi.requestedPermissions) {
                    if ("android.permission.ACCESS_MOCK_LOCATION".equals(permission)) {
                        String packageName = pi.packageName;

                        if (isSystemApp(pi) || isTrustedPackage(packageName)) {
                            // break leaves the permission loop for this package, so excluded apps
                            // are dropped without checking the rest of their permissions.
                            break;
                        }

                        // Matching is by exact package name, so an app whose only running entry is
                        // a ":suffix" process name is not flagged.
                        if (containsPackage(packageName, runningPackages)) {
                            suspiciousApps.add(formatAppLabel(packageName));
                            Log.w("SecurityDetector", "检测到运行中的可疑应用: " + packageName);
                        }

                        // Each package is considered at most once, even if the permission is
                        // listed more than once.
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SecurityDetector", "检测权限应用异常", e);
        }

        return suspiciousApps;
    }

    public boolean isCloneEnvironment(Context context) {
        try {
            // The shared field is cleared first so that a label from an earlier run is not
            // reported again.
            suspiciousPackage = null;
            List<String> reasons = new ArrayList<>();
            boolean harmony = isHarmonyOs();
            Log.d("SecurityDetector", String.format("分身检测 [鸿蒙=%b, 厂商=%s, 型号=%s, 包名=%s]",
                    harmony, Build.MANUFACTURER, Build.MODEL, context.getPackageName()));

            // Each probe adds its points and a reason line; the number of reasons then picks the
            // threshold.
            int score = 0;

            // 1. 安装来源
            try {
                // getInstallerPackageName returns the package that installed this app, or null
                // when none was recorded.
                String installer = context.getPackageManager()
                        .getInstallerPackageName(context.getPackageName());
                if (installer != null && !installer.isEmpty()) {
                    String lower = installer.toLowerCase();
                    Log.d("SecurityDetector", "安装来源: " + installer);
                    if (lower.contains("clone") || lower.contains("phantom") || lower.contains("hy.clone") ||
                            lower.contains("parallel") || lower.contains("dual") || lower.contains("virtual") ||
                            lower.contains("lbe") || lower.contains("360") || lower.contains("qihoo")) {
                        // The score is assigned rather than added, which matches adding because
                        // this is the first probe and score is still 0.
                        score = 95;
                        reasons.add("安装来源可疑: " + installer);
                        Log.w("SecurityDetector", "⚠️ 安装来源异常: " + installer);
                    }
                } else {
                    Log.w("SecurityDetector", "安装来源为null，可能异常");
                    // A missing installer scores 30 and still counts as a reason, which lowers the
                    // threshold for the remaining probes.
                    score = 30;
                    reasons.add("安装来源为空");
                }
            } catch (Exception e) {
                Log.e("SecurityDetector", "安装来源检测异常", e);
            }

            // 2. 已安装的分身应用
            int installedScore = checkInstalledClones(context);
            if (installedScore > 0) {
                score += installedScore;
                reasons.add("检测到分身应用");
            }

            // 3. 分身路径特征
            if (checkSandboxDirs(context)) {
                score += 85;
                reasons.add("分身路径特征");
            }

            // 4. 父进程
            String parentProcess = getParentProcessName();
            // The parent name is lowercased because looksLikeClone tests lowercase words only.
            if (parentProcess != null && looksLikeClone(parentProcess.toLowerCase())) {
                score += 80;
                reasons.add("可疑父进程: " + parentProcess);
            }

            // 5. Native 库
            int nativeScore = checkNativeMaps();
            if (nativeScore > 0) {
                score += nativeScore;
                reasons.add("分身Native库");
            }

            // 6. 环境变量
            int envScore = checkEnvironmentVariables();
            if (envScore > 0) {
                score += envScore;
                reasons.add("环境/属性异常");
            }

            // 7. 运行中的分身应用
            int runningScore = checkRunningClones(context);
            if (runningScore > 0) {
                score += runningScore;
                reasons.add("分身应用运行中");
            }

            // 8. 多用户 UID
            int uid = context.getApplicationInfo().uid;
            // Android uids encode the user as uid / 100000; uid 1010123 gives user 10 and adds 70,
            // while uid 10123 gives user 0.
            int userId = uid / 100000;
            Log.d("SecurityDetector", "UID: " + uid + ", userId: " + userId);
            if (userId > 0) {
                score += 70;
                reasons.add("多用户UID: " + userId);
            }

            // 9. 安装时间戳
            int installTimeScore = checkInstallTime(context);
            if (installTimeScore > 0) {
                score += installTimeScore;
                reasons.add("时间戳异常");
            }

            // 10. 签名
            int signatureScore = checkSignature(context);
            if (signatureScore > 0) {
                score += signatureScore;
                reasons.add("应用签名异常");
            }

            // 11. 鸿蒙专项检测
            if (harmony) {
                // The vendor-specific probes run only when isHarmonyOs reported true.
                int huaweiScore = checkHuaweiCloneFeatures(context);
                if (huaweiScore > 0) {
                    score += huaweiScore;
                    reasons.add("鸿蒙分身特征");
                }
                int multiInstanceScore = checkClonePaths(context);
                if (multiInstanceScore > 0) {
                    score += multiInstanceScore;
                    reasons.add("鸿蒙多实例检测");
                }
            }

            // 12. 文件系统
            int fileSystemScore = checkFileSystem(context);
            if (fileSystemScore > 0) {
                score += fileSystemScore;
                reasons.add("文件系统异常");
            }

            // 13. 传感器
            int sensorScore = checkSensorAvailable(context);
            if (sensorScore > 0) {
                score += sensorScore;
                reasons.add("传感器数据异常");
            }

            // 特征越多，阈值越低
            int featureCount = reasons.size();
            int threshold;
            // With three or more reasons the threshold is 40, with two it is 50, and with one it
            // is 60 on isHarmonyOs devices or 70 elsewhere; for example, an empty installer (30)
            // plus no accelerometer (25) gives 55 with two reasons, which meets 50.
            if (featureCount >= 3) {
                threshold = 40;
            } else if (featureCount >= 2) {
                threshold = 50;
            } else if (harmony) {
                threshold = 60;
            } else {
                threshold = 70;
            }

            // A single reason of multi-user uid (70) meets 70 on its own, while a lone empty
            // installer (30) stays below every threshold.
            boolean isClone = score >= threshold || reasons.contains("安装来源可疑");

            if (isClone) {
                Log.w("SecurityDetector", String.format("⚠️ 分身检测通过 - 分数:%d/%d, 特征数:%d %s\n%s",
                        score, threshold, featureCount, harmony ? "(鸿蒙)" : "",
                        String.join("\n", reasons)));
            } else {
                Log.d("SecurityDetector", String.format("✅ 非分身环境 - 分数:%d/%d %s",
                        score, threshold, harmony ? "(鸿蒙)" : ""));
            }
            return isClone;
        } catch (Exception e) {
            Log.e("SecurityDetector", "分身检测异常", e);
            // Any exception escaping the probes makes the method report no clone environment.
            return false;
        }
    }

    public boolean isRealisticLocation(Location location) {
        // 跳过检测模式或位置为空时返回 false
        if (skipChecks || location == null) return false;

        // 基础判断
        if (isMockLocation(location)) {
            Log.w("SecurityDetector", "检测到模拟位置");
            return false;
        }

        // 1-精度检查 (0-1000米)
        float accuracy = location.getAccuracy();
        // Zero accuracy is rejected along with anything worse than 1000 m.
        if (accuracy <= 0 || accuracy > 1000) {
            return false;
        }

        // 2-速度检查 (0-500米/秒 即1800km/h)
        float speed = location.getSpeed();
        // 500 m/s is 1800 km/h; negative speeds are rejected too.
        if (speed < 0 || speed > 500) {
            return false;
        }

        // 3-海拔检查 (-500到10000米)
        double altitude = location.getAltitude();
        if (altitude < -500 || altitude > 10000) {
            return false;
        }

        // 4-经纬度范围检查
        double longitude = location.getLongitude();
        double latitude = location.getLatitude();
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            return false;
        }

        // 5-时间戳检查 (不能超过未来1分钟，不能超过24小时前)
        long locationTime = location.getTime();
        long currentTime = System.currentTimeMillis();
        // 60000 ms allows one minute of clock skew into the future, and 86400000 ms is 24 hours; a
        // fix stamped 25 hours ago fails.
        if (locationTime > currentTime + 60000 || locationTime < currentTime - 86400000) {
            return false;
        }

        // 6-精度字段检查
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // These has* and accuracy accessors exist from API 26, so older devices skip this
            // block.
            if (location.hasVerticalAccuracy()) {
                float vertAccuracy = location.getVerticalAccuracyMeters();
                // A vertical accuracy reported as present must lie in (0, 1000] metres.
                if (vertAccuracy > 1000 || vertAccuracy <= 0) {
                    return false;
                }
            }

            // Android 8.0开始的新字段检查
            if (location.hasSpeedAccuracy()) {
                float speedAccuracy = location.getSpeedAccuracyMetersPerSecond();
                // Speed accuracy must lie in (0, 100] m/s, and bearing accuracy below in (0, 180]
                // degrees.
                if (speedAccuracy > 100 || speedAccuracy <= 0) {
                    return false;
                }
            }

            if (location.hasBearingAccuracy()) {
                float bearingAccuracy = location.getBearingAccuracyDegrees();
                if (bearingAccuracy > 180 || bearingAccuracy <= 0) {
                    return false;
                }
            }
        }

        return true;
    }

    public boolean isMockLocation(Location location) {
        // 跳过检测模式下，不检测模拟位置
        if (skipChecks || location == null) return false;

        // isMock exists from API 31; older releases use isFromMockProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return location.isMock();
        } else {
            return location.isFromMockProvider();
        }
    }

    public boolean hasMockLocationApp() {
        // 跳过检测模式下，返回false（不存在模拟应用）
        if (skipChecks) {
            return false;
        }

        try {
            List<String> mockApps = getMockPermissionApps();
            if (!mockApps.isEmpty()) {
                Log.w("SecurityDetector", "检测到 " + mockApps.size() + " 个应用拥有模拟位置权限");
                return true;
            }

            // A blacklisted app counts here only while developer options are on; otherwise this
            // half reports nothing.
            if (isDeveloperOptionsEnabled()) {
                PackageManager pm = context.getPackageManager();
                for (String pkg : fakeLocationPackages) {
                    if (isPackageInstalled(pm, pkg)) {
                        Log.w("SecurityDetector", "开发者模式开启且安装了虚拟定位应用: " + pkg);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("SecurityDetector", "检测模拟位置设置异常", e);
        }

        return false;
    }

    public boolean isCloudPhone() {
        // 跳过检测模式下，不判定为云手机
        if (skipChecks) return false;

        int score = 0;
        List<String> reasons = new ArrayList<>();

        // 1. GPU 渲染器关键字
        String gpu = getGpuRenderer();
        if (gpu != null) {
            String g = gpu.toLowerCase();
            String[] badGpus = {"swiftshader", "llvmpipe", "softpipe", "software",
                    "emulator", "generic", "virtio", "gdibad"};
            // break keeps the GPU probe to a single 60-point addition even if several keywords
            // match.
            for (String kw : badGpus) {
                if (g.contains(kw)) {
                    score += 60;
                    reasons.add("GPU=" + gpu);
                    break;
                }
            }
        }

        // 2. 电池电压异常
        try {
            // registerReceiver with a null receiver does not register anything and returns the
            // current sticky battery intent, or null.
            Intent batteryStatus = context.registerReceiver(null,
                    new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            if (batteryStatus != null) {
                // Missing extras come back as -1, and each test below has to allow for that value.
                int level = batteryStatus.getIntExtra("level", -1);
                int scale = batteryStatus.getIntExtra("scale", -1);
                int voltage = batteryStatus.getIntExtra("voltage", -1);
                int status = batteryStatus.getIntExtra("status", -1);

                // Voltage is in millivolts; anything outside 3000 to 5000 is abnormal, so 3850
                // passes while 0 or a missing -1 fails.
                boolean voltageAbnormal = voltage <= 0 || voltage > 5000 || voltage < 3000;
                if (voltageAbnormal) {
                    score += 40;
                    reasons.add("电池电压异常=" + voltage);
                }
                // Integer division gives the percentage: level 100 of scale 100 is 100, and this
                // adds 20 only while the status is also charging.
                boolean alwaysFull = level > 0 && scale > 0 && (level * 100 / scale) == 100 && status == BatteryManager.BATTERY_STATUS_CHARGING;
                if (alwaysFull) {
                    score += 20;
                    reasons.add("电池恒满充电");
                }
            }
        } catch (Exception ignored) {}

        // 3. 传感器数值静止（TYPE_ACCELEROMETER）
        if (isAccelerometerStuck()) {
            score += 40;
            reasons.add("加速度计数值静止");
        }

        // 4. WiFi BSSID / SSID 占位
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi probe runs only when Wi-Fi is enabled; a null or all-zero BSSID, or a null
            // or "<unknown>" SSID, adds 20.
            if (wm != null && wm.isWifiEnabled()) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    String bssid = info.getBSSID();
                    String ssid = info.getSSID();
                    if (bssid == null || "00:00:00:00:00:00".equals(bssid) ||
                            ssid == null || "<unknown>".equals(ssid)) {
                        score += 20;
                        reasons.add("WiFi BSSID/SSID 占位");
                    }
                }
            }
        } catch (Exception ignored) {}

        // 5. 系统属性关键字
        if (isCloudPhoneByProperty()) {
            score += 50;
            reasons.add("命中云手机系统属性");
        }

        // 50 is reachable from the GPU or property probe alone, or from any combination of the
        // smaller ones.
        boolean isVirtual = score >= 50;
        if (isVirtual) {
            Log.w("SecurityDetector", "⚠️ 疑似云手机环境 score=" + score + " -> " + String.join(",", reasons));
        }
        return isVirtual;
    }

    public SecurityCheckResult runAllChecks() {
        // Runs the public checks in a fixed order; getMockPermissionApps ends up running several
        // times, directly and through other checks, and each run rescans installed packages, while
        // getCloneApps waits on the accelerometer sampling inside isCloudPhone.
        SecurityCheckResult result = new SecurityCheckResult();

        // 执行各项检测
        result.mockLocationApps = getMockLocationApps();
        result.mockLocationDetected = !result.mockLocationApps.isEmpty();

        result.mockAppDetected = hasMockLocationApp();

        result.permissionApps = getMockPermissionApps();
        result.permissionAppDetected = !result.permissionApps.isEmpty();

        result.hookApps = getHookApps();
        result.hookDetected = !result.hookApps.isEmpty();

        result.cloneApps = getCloneApps();
        result.cloneDetected = !result.cloneApps.isEmpty();

        result.developerMode = isDeveloperOptionsEnabled();

        // 获取当前活跃的模拟定位应用
        String activeMockApp = getActiveMockApp();
        // The active-app lookup result is used only when it is non-empty and not the
        // ALLOW_MOCK_LOCATION_ENABLED marker; activeMockDetected does not enter the safe verdict.
        if (activeMockApp != null && !activeMockApp.isEmpty() && !"ALLOW_MOCK_LOCATION_ENABLED".equals(activeMockApp)) {
            AppInfo appInfo = buildAppInfo(activeMockApp, MockAppState.ACTIVE);
            result.activeMockApp = appInfo;
            result.activeMockDetected = true;
        }

        // 在跳过检测模式下，强制返回安全结果
        if (skipChecks) {
            // Under skipChecks the verdict is forced to safe even though lists such as hookApps or
            // cloneApps may still hold entries.
            result.safe = true;
        } else {
            // 综合判断安全性
            result.safe = !result.mockLocationDetected &&
                    !result.permissionAppDetected &&
                    !result.mockAppDetected &&
                    !result.hookDetected &&
                    !result.cloneDetected &&
                    !result.developerMode;
        }

        Log.d("SecurityDetector", String.format("安全检查: 安全=%b, 虚拟定位=%b, Hook=%b, 分身=%b, 开发者=%b",
                result.safe, result.mockLocationDetected, result.hookDetected,
                result.cloneDetected, result.developerMode));

        return result;
    }

    public String getActiveMockApp() {
        // 跳过检测模式下，不返回模拟应用
        if (skipChecks) return null;

        try {
            List<String> permissionApps = getMockPermissionApps();
            if (!permissionApps.isEmpty()) {
                // List order follows the installed-package scan, so "first" means the first one
                // that scan produced.
                String app = permissionApps.get(0);
                return stripParentheses(app);
            }

            PackageManager pm = context.getPackageManager();
            for (String pkg : fakeLocationPackages) {
                if (isPackageInstalled(pm, pkg)) {
                    try {
                        // The package record is read again after the install test so its enabled
                        // flag can be checked; a disabled blacklist app is passed over.
                        PackageInfo pi = pm.getPackageInfo(pkg, 0);
                        if (pi.applicationInfo != null && pi.applicationInfo.enabled) {
                            return pkg;
                        }
                    } catch (Exception ignored) {}
                }
            }
        } catch (Exception e) {
            Log.e("SecurityDetector", "获取活跃模拟应用失败", e);
        }

        return null;
    }

    public List<String> getCloneApps() {
        // Builds a labelled list: installed cloning apps, installed virtual-machine apps, then
        // environment verdicts from the VMOS, emulator and cloud-phone probes.
        List<String> cloneApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        for (String pkg : cloneAppPackages) {
            if (isPackageInstalled(pm, pkg)) {
                cloneApps.add("分身: " + formatAppLabel(pkg));
            }
        }

        for (String pkg : virtualMachinePackages) {
            if (isPackageInstalled(pm, pkg)) {
                cloneApps.add("虚拟机: " + formatAppLabel(pkg));
            }
        }

        if (isVmosEnvironment()) {
            cloneApps.add("运行在VMOS环境");
        }

        if (isEmulatorBuild()) {
            cloneApps.add("运行在模拟器");
        }

        // isCloudPhone honours skipChecks, while the other probes in this method do not.
        if (isCloudPhone()) {
            cloneApps.add("运行在云手机");
        }

        return cloneApps;
    }

    public List<String> getHookApps() {
        // Combines installed root or hook manager packages with three runtime probes: VM
        // properties, stack frames and mapped libraries.
        List<String> hookApps = new ArrayList<>();
        PackageManager pm = context.getPackageManager();

        for (String pkg : rootManagerPackages) {
            if (isPackageInstalled(pm, pkg)) {
                hookApps.add("已安装: " + formatAppLabel(pkg));
            }
        }

        if (hasXposedProperties()) {
            hookApps.add("系统属性异常");
        }

        if (hasHookStackTrace()) {
            hookApps.add("堆栈痕迹异常");
        }

        if (checkHookLibraries()) {
            hookApps.add("加载可疑动态库");
        }

        return hookApps;
    }

    // ========== 数据类 ==========

    public static class SecurityCheckResult {
        /**
         * Starts as true and keeps that value if the result is built without going through
         * runAllChecks.
         */
        public boolean safe = true;
        public boolean mockLocationDetected;
        public boolean mockAppDetected;
        public boolean permissionAppDetected;
        public boolean hookDetected;
        public boolean cloneDetected;
        public boolean developerMode;
        public boolean activeMockDetected;

        /**
         * Null unless runAllChecks found an active mock app.
         */
        public AppInfo activeMockApp;
        public List<String> mockLocationApps = new ArrayList<>();
        public List<String> hookApps = new ArrayList<>();
        public List<String> cloneApps = new ArrayList<>();
        public List<String> permissionApps = new ArrayList<>();

        @Override
        public String toString() {
            // The mock count comes from mockLocationApps only; permissionApps is not included in
            // it.
            return String.format("SecurityCheckResult{safe=%b, mock=%d, hooks=%d, clones=%d, dev=%b}",
                    safe, mockLocationApps.size(), hookApps.size(),
                    cloneApps.size(), developerMode);
        }
    }

    public static class AppInfo {
        public String packageName;
        public String appLabel;
        public String versionName;
        public int versionCode;
        /**
         * 0 on devices below API 28, where buildAppInfo does not set it.
         */
        public long longVersionCode;
        public boolean enabled;
        public boolean systemApp;
        public long firstInstallTime;
        public long lastUpdateTime;
        public MockAppState state;

        @Override
        public String toString() {
            // A null state prints a fixed placeholder instead of a description.
            return appLabel + " (" + packageName + ") - " +
                    (state != null ? state.getDescription() : "未知");
        }
    }

    public enum MockAppState {
        ACTIVE("正在使用"),
        INSTALLED_BLACKLIST("黑名单应用"),
        HAS_PERMISSION("拥有权限");

        /**
         * The readable description each constant carries, returned by getDescription and printed
         * by AppInfo.toString.
         */
        private final String description;

        MockAppState(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
