package target;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * A Glide target bound to a view, loaded at the image's own size; the subclass decides what the
 * view shows when the resource is ready or cleared.
 */
public abstract class ImageTarget<V extends View, Z> extends CustomTarget<Z> {
    protected final V view;

    public ImageTarget(V view) {
        this.view = view;
    }

    protected abstract void onResourceCleared(@Nullable Drawable placeholder);

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        onResourceCleared(placeholder);
    }
}
