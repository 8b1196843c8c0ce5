// Stand-in for Matisse (not served), under the name the code uses: instead of Matisse's grid it
// opens Android's own chooser (documents/gallery, and the camera when capture is on) and hands the
// picked files back as paths.
package picker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.zhihu.matisse.engine.ImageEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MediaPicker {
    private static Context appContext;
    private static File capturedFile;

    private final Activity activity;
    private Set<MediaTypes> types = MediaTypes.all();
    private boolean capture;
    private CaptureStrategy captureStrategy;
    private int maxSelectable = 1;

    private MediaPicker(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static MediaPicker from(Activity activity) {
        return new MediaPicker(activity);
    }

    public MediaPicker choose(Set<MediaTypes> types) {
        this.types = types;
        return this;
    }

    public MediaPicker capture(boolean capture) {
        this.capture = capture;
        return this;
    }

    public MediaPicker captureStrategy(CaptureStrategy captureStrategy) {
        this.captureStrategy = captureStrategy;
        return this;
    }

    public MediaPicker maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    // Looks of Matisse's own grid: Android's chooser has its own, so these change nothing.
    public MediaPicker countable(boolean countable) {
        return this;
    }

    public MediaPicker showSingleMediaType(boolean single) {
        return this;
    }

    public MediaPicker gridExpectedSize(int size) {
        return this;
    }

    public MediaPicker restrictOrientation(int orientation) {
        return this;
    }

    public MediaPicker theme(int themeId) {
        return this;
    }

    public MediaPicker thumbnailScale(float scale) {
        return this;
    }

    public MediaPicker imageEngine(ImageEngine engine) {
        return this;
    }

    public MediaPicker originalEnable(boolean enable) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MediaTypes type : types) {
            mimeTypes[i++] = type.mimeType;
        }
        pick.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        // Any maxSelectable above 1 only lets Android's chooser allow several picks, with no cap
        // on how many, whereas Matisse stops the selection at maxSelectable.
        pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        Intent chooser = Intent.createChooser(pick, null);
        capturedFile = null;
        if (capture && captureStrategy != null) {
            // The strategy's isPublic is not read here, so the photo always goes under the app's
            // own external files folder; Matisse puts a public strategy's photo in the shared
            // Pictures folder instead.
            File dir = new File(activity.getExternalFilesDir(null), captureStrategy.directory);
            dir.mkdirs();
            capturedFile = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri output = FileProvider.getUriForFile(activity, captureStrategy.authority, capturedFile);
            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, output)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
        }
        activity.startActivityForResult(chooser, requestCode);
    }

    /** The picked files as paths: a photo just taken, or each picked document copied to the cache. */
    public static List<String> getSelectedPaths(Intent data) {
        List<String> paths = new ArrayList<>();
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        }
        if (uris.isEmpty() && capturedFile != null && capturedFile.length() > 0) {
            paths.add(capturedFile.getAbsolutePath());
        }
        for (Uri uri : uris) {
            if ("file".equals(uri.getScheme())) {
                paths.add(uri.getPath());
                continue;
            }
            // Matisse's path result names the picked media file itself, but here each content
            // document is copied into the cache under a new name, so the returned path points to
            // that copy.
            File copy = new File(appContext.getCacheDir(), "picked_" + System.nanoTime());
            try (InputStream in = appContext.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                paths.add(copy.getAbsolutePath());
            } catch (Exception e) {
                // An unreadable document is left out.
            }
        }
        return paths;
    }
}
