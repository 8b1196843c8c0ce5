// Stand-in for Matisse (com.zhihu.matisse, not served), named MediaPicker in the code: picks through Android's own document picker.
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.util.ArrayList;
import java.util.List;

import engine.GlideImageEngine;

public class MediaPicker {
    private final Activity activity;
    private String type = "image/*";
    private int maxSelectable = 1;

    private MediaPicker(Activity activity) {
        this.activity = activity;
    }

    public static MediaPicker from(Activity activity) {
        return new MediaPicker(activity);
    }

    public static List<String> getSelectedPaths(Intent data) {
        List<String> paths = new ArrayList<>();
        Uri uri = data == null ? null : data.getData();
        if (uri != null) {
            paths.add(uri.getPath());
        }
        return paths;
    }

    public MediaPicker choose(String type) {
        this.type = type;
        return this;
    }

    public MediaPicker countable(boolean countable) {
        return this;
    }

    public MediaPicker showSingleMediaType(boolean single) {
        return this;
    }

    public MediaPicker capture(boolean capture) {
        return this;
    }

    public MediaPicker captureStrategy(CaptureStrategy strategy) {
        return this;
    }

    public MediaPicker maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public MediaPicker gridExpectedSize(int size) {
        return this;
    }

    public MediaPicker restrictOrientation(int orientation) {
        return this;
    }

    public MediaPicker theme(int theme) {
        return this;
    }

    public MediaPicker thumbnailScale(float scale) {
        return this;
    }

    public MediaPicker imageEngine(GlideImageEngine engine) {
        return this;
    }

    public MediaPicker originalEnable(boolean enable) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(type).addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}
