package target;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

/**
 * A Glide target bound to a view; clearing hands the placeholder to onResourceCleared.
 * Minimal, only so that issue 7's learning screens compile beside issue 6's; issue 7's version replaces it.
 */
public abstract class ImageTarget<V extends View, R> extends CustomTarget<R> {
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
