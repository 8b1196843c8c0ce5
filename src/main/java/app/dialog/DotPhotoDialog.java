package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows one of the given photos full size; a tap closes it.
 */
public class DotPhotoDialog extends Dialog {

    public DotPhotoDialog(Context context, String[] urls, int index) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ImageView photo = new ImageView(context);
        photo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        photo.setOnClickListener(v -> dismiss());
        Glide.with(context).load(urls[index]).into(photo);
        setContentView(photo);
    }
}
