/*
 * Opens one image URL in a full-screen dialog whose background comes from a colour resource. The
 * constructor only stores its arguments, and each launch() builds, fills and shows a new dialog
 * that a tap on the image dismisses.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;

/**
 * Opens an image full screen over the given background colour; a tap closes it.
 */
public class ImageViewerLauncher {
    private final Context context;
    private final String url;
    private final int colorRes;

    /**
     * colorRes is a resource id, not a colour value. It is resolved on each launch with
     * ContextCompat.getColor.
     */
    public ImageViewerLauncher(Context context, String url, int colorRes) {
        this.context = context;
        this.url = url;
        this.colorRes = colorRes;
    }

    public void launch() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(ContextCompat.getColor(context, colorRes));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dialog.dismiss());
        Glide.with(context).load(url).into(imageView);
        dialog.setContentView(imageView);
        dialog.show();
    }
}
