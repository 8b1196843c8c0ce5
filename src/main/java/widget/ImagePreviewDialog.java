/*
 * Shows the image at one position of a URL array in a black full-screen dialog, loaded by Glide.
 * The constructor builds the dialog, show() opens it, and a tap on the image dismisses it.
 */
package widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Full-screen preview of one of the given images; a tap closes it.
 */
public class ImagePreviewDialog {
    private final Dialog dialog;

    public ImagePreviewDialog(Context context, String[] urls, int index) {
        dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView imageView = new ImageView(context);
        imageView.setBackgroundColor(Color.BLACK);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(v -> dialog.dismiss());
        // Only the entry at index is loaded, so index must lie within urls.
        Glide.with(context).load(urls[index]).into(imageView);
        dialog.setContentView(imageView);
    }

    public void show() {
        dialog.show();
    }
}
