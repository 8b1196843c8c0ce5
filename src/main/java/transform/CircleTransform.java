package transform;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

import java.security.MessageDigest;

/**
 * Crops an image to a circle. The version (the avatar's time stamp) is part of the cache key, so a
 * new avatar under the same address is not served from the cache of the old one.
 */
public class CircleTransform extends BitmapTransformation {
    private static final String ID = "transform.CircleTransform";
    private final long version;

    public CircleTransform(long version) {
        this.version = version;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return TransformationUtils.circleCrop(pool, toTransform, outWidth, outHeight);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CircleTransform && ((CircleTransform) o).version == version;
    }

    @Override
    public int hashCode() {
        return (ID + version).hashCode();
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + version).getBytes(CHARSET));
    }
}
