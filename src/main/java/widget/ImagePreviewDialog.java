package widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one of the given images full screen. Minimal, only so that issue 7's learning screens compile beside issue 6's; issue 7's version replaces it.
 */
public class ImagePreviewDialog {
    private final Context context;
    private final String[] urls;
    private final int index;

    public ImagePreviewDialog(Context context, String[] urls, int index) {
        this.context = context;
        this.urls = urls;
        this.index = index;
    }

    public void show() {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView image = new ImageView(context);
        image.setOnClickListener(v -> dialog.dismiss());
        dialog.setContentView(image);
        Glide.with(context).load(urls[index]).into(image);
        dialog.show();
    }
}
