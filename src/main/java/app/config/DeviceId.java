/*
 * Resolves a stable identifier for the device, checking three sources in order: a cached
 * preference value, the first line of a hidden file under the storage root, and a freshly built
 * fingerprint. The fingerprint is an MD5 hex digest over the Android ID, build properties, screen
 * size, display density and a stored first-install time. A newly built fingerprint is saved to the
 * file only when the file is absent, and every result is written back to the preferences. The
 * remaining methods are small helpers for storage paths, file checks, file I/O and hashing.
 */
package app.config;

import android.annotation.SuppressLint;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.WindowManager;

import androidx.annotation.RequiresApi;

import com.brilaza.systemjx.app.MyTinkerApp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;

import util.SpUtils;

public class DeviceId {


    public static String deviceFileName = "/.device.txt";
    /**
     * Computed once when the class loads, so it reflects the storage state at that moment. Full
     * file paths are built as this directory plus deviceFileName, which supplies the separating
     * slash.
     */
    public static String deviceDirPath= getStorageRoot() +"/.device";

    private static String getFileAbsolutePath(File file) {
        return (null == file) ? "" : file.getAbsolutePath();
    }



    /**
     * Both a null setting and one specific known value come back as "" rather than null, so
     * callers can append the result directly.
     */
    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        String id = Settings.Secure.getString(
                MyTinkerApp.getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);

        if ("9774d56d682e549c".equals(id)) {
            return "";
        } else {
            return null == id ? "" : id;
        }
    }

    /**
     * Parts are joined with "/" in a fixed order, and a change to any one of them yields a
     * different digest. The first-install time is appended right after the density DPI with no
     * separator.
     */
    public static String buildDeviceFingerprint() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(getAndroidId())
                .append("/").append(Build.HOST)
                .append("/").append(Build.MANUFACTURER)
                .append("/").append(Build.BRAND)
                .append("/").append(Build.DEVICE)
                .append("/").append(Build.HARDWARE)
                .append("/").append(Build.MODEL)
                .append("/").append(Build.PRODUCT)
                .append("/").append(Build.TAGS)
                .append("/").append(Build.TYPE)
                .append("/").append(Build.USER)
                //cpu类型
                .append("/").append(Build.SUPPORTED_ABIS[0])
                //分辨率
                .append("/").append(getScreenResolution())
                //density
                .append("/").append(getDensity())
                //densityDpi
                .append("/").append(getDensityDpi())
                .append(SpUtils.getInstance().get("firstInstallTime"));

        // Always a 32-character lowercase hex string, or "" if MD5 is unavailable.
        return md5Hex(buffer.toString());
    }

    public static String getExternalStoragePath() {

        // Returning "" here is what makes getStorageRoot fall back to the system root directory.
        if (!isExternalStorageMounted()) {
            return "";
        }

        return getFileAbsolutePath(Environment.getExternalStorageDirectory());
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static String getScreenResolution(){
        Point pt = new Point();
        //获取屏幕对象
        WindowManager wm = (WindowManager) MyTinkerApp.getContext().getSystemService(MyTinkerApp.getContext().WINDOW_SERVICE);
        //获取屏幕大小到Point中
        wm.getDefaultDisplay().getRealSize(pt);
        // Reports the full physical display size as "width*height", for example "1080*2340".
        return pt.x+"*"+pt.y;
    }

    public static String getRootPath() {
        return getFileAbsolutePath(Environment.getRootDirectory());
    }

    public static String getStorageRoot()
    {
        String storage = getExternalStoragePath();
        if(TextUtils.isEmpty(storage))
        {
            storage = getRootPath();
        }
        return storage;
    }

    public static String getDeviceId() {
        String deviceId = SpUtils.getInstance().getString("deviceId", "");

        // A cached value short-circuits both the file and the fingerprint, so the fingerprint is
        // computed at most once per preference store.
        if ( TextUtils.isEmpty(deviceId))
        {
            if(isFilePresent(deviceDirPath+deviceFileName))
            {
                File file = new File(deviceDirPath+deviceFileName);
                // readLine returns null for an empty file, and TextUtils.isEmpty treats that the
                // same as "".
                deviceId = readFirstLine(file);
                if(TextUtils.isEmpty(deviceId))
                {
                    // In this branch the rebuilt fingerprint goes only to the preferences, and the
                    // existing file is left unchanged.
                    deviceId = buildDeviceFingerprint();
                }
            }
            else
            {
                deviceId = buildDeviceFingerprint();
                writeDeviceFile(deviceId,deviceDirPath,deviceFileName);
            }
        }

        // Runs on every call, including cache hits, so the preference always holds the returned
        // id.
        SpUtils.getInstance().putString("deviceId",deviceId);
        return deviceId;
    }

    public static float getDensity() {
        // System resources describe the device display, not any configuration overridden by the
        // app.
        Resources resources = Resources.getSystem();
        return resources.getDisplayMetrics().density;
    }

    public static int getDensityDpi() {
        Resources resources = Resources.getSystem();
        return resources.getDisplayMetrics().densityDpi;
    }



    public static boolean isFilePresent(String filePath) {
        // A null or empty path gives false without touching the file system.
        File file = (TextUtils.isEmpty(filePath) == false) ?  new File(filePath) : null ;
        if (file == null) {
            return false;
        }

        if (file.exists()) {
            return true;
        }

        // Falls back to treating the path as a content Uri, which only happens on API 29 and
        // above.
        return isUriPresent(filePath);
    }

    private static boolean isUriPresent(String path) {
        if (Build.VERSION.SDK_INT >= 29) {
            AssetFileDescriptor afd = null;

            try {
                Uri uri = Uri.parse(path);
                afd = MyTinkerApp.getContext().getContentResolver().openAssetFileDescriptor(uri, "r");
            } catch (FileNotFoundException e) {
                return false;
            }
            // True is returned only after a read descriptor was actually opened, and it is closed
            // at once.
            if (afd == null) {
                return false;
            }
            try {
                afd.close();
            } catch (IOException e) {
                // Ignore.
            }

            return true;
        }

        return false;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    // create a file in special path
    private static File ensureFile(String path, String name) {
        // The parent directory must exist first. File.mkdir creates only the last path level, not
        // missing ancestors.
        ensureDirectory(path);

        File file = null;
        try {
            file = new File(path + name);
            if ( file.exists() == false ) {
                file.createNewFile();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The File object is returned even when creation failed, because exceptions are only
        // printed.
        return file;
    }

    public static void ensureDirectory(String path) {
        try {
            File file = new File(path);
            if ( file.exists() == false ) {
                file.mkdir();
            }
        } catch (Exception e) {
        }
    }

    // get content from a file's first line
    public static String readFirstLine(File file) {
        String result = "" ;
        try {
            FileInputStream fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            result = br.readLine();
            fis.close();
            isr.close();
            br.close();
        } catch(Exception e){
            e.printStackTrace();
        }

        return result ;
    }
    public static String md5Hex(String source){
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (Exception e) {
            System.out.println(e.toString());
            e.printStackTrace();
            return "";
        }

        // Each char is narrowed to its low 8 bits, so only characters up to U+00FF hash as their
        // own code.
        final char[] chars = source.toCharArray() ;
        byte[] bytes = new byte[chars.length];

        for(int i=0 ; i < bytes.length ; i++) {
            bytes[i] = (byte)chars[i];
        }

        byte[] digest = md.digest(bytes);

        StringBuffer hex = new StringBuffer() ;

        for(int i=0 ; i < digest.length ; i++) {
            // Masking turns a signed byte into 0..255. For example, byte -3 becomes 253, giving
            // "fd", and 10 is padded to "0a", so 16 digest bytes always give 32 hex digits.
            int j = digest[i] & 0xFF ;
            if(j < 16){
                hex.append("0");
            }
            hex.append(Integer.toHexString(j));
        }

        return hex.toString();
    }
    private static void writeDeviceFile(String deviceId, String path, String name)
    {
        try {
            // Overwrites the whole file with the id in the platform default charset, with no
            // newline. Any failure is silently ignored.
            ensureFile(path,name);

            FileOutputStream osw=new FileOutputStream(path+name);
            osw.write(deviceId.getBytes());
            osw.close();;

        } catch (Exception e) {

        }
    }
}
