// Stand-in for Matisse's image engine interface (not served): how the picker's album list loads a
// thumbnail. The stand-in picker itself uses Android's own chooser, which draws its own.
package com.zhihu.matisse.engine;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface ImageEngine {
    void loadThumbnail(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);
}
