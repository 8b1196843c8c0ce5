// Stands in for the app's image-picker library (a Matisse-style builder): picks through Android's
// own ACTION_GET_CONTENT; obtainResult gives the picked content URIs.
package picker;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import engine.ImageEngine;

/**
 * Opens the system image picker; of the builder's settings only maxSelectable takes effect,
 * allowing several picks when above 1.
 */
public final class ImagePicker {
    private final Activity activity;
    private int maxSelectable = 1;

    private ImagePicker(Activity activity) {
        this.activity = activity;
    }

    public static ImagePicker from(Activity activity) {
        return new ImagePicker(activity);
    }

    public ImagePicker choose(Set<MimeType> types) {
        return this;
    }

    public ImagePicker capture(boolean capture) {
        return this;
    }

    public ImagePicker maxSelectable(int max) {
        maxSelectable = max;
        return this;
    }

    public ImagePicker theme(int themeId) {
        return this;
    }

    public ImagePicker restrictOrientation(int orientation) {
        return this;
    }

    public ImagePicker thumbnailScale(float scale) {
        return this;
    }

    public ImagePicker imageEngine(ImageEngine engine) {
        return this;
    }

    public ImagePicker crop(boolean crop) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }

    public static List<Uri> obtainResult(Intent data) {
        List<Uri> uris = new ArrayList<>();
        if (data == null) return uris;
        if (data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                uris.add(data.getClipData().getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }
}
