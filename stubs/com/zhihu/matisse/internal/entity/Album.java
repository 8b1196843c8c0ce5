// Stand-in for Matisse (not served): one album row of a media-store query (bucket name, cover and
// item count, under the media store's own column names).
package com.zhihu.matisse.internal.entity;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public final class Album {
    private final String displayName;
    private final Uri coverUri;
    private final long count;

    private Album(String displayName, Uri coverUri, long count) {
        this.displayName = displayName;
        this.coverUri = coverUri;
        this.count = count;
    }

    public static Album valueOf(Cursor cursor) {
        int name = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        int id = cursor.getColumnIndex(MediaStore.MediaColumns._ID);
        int count = cursor.getColumnIndex("count");
        return new Album(name < 0 ? "" : cursor.getString(name),
                id < 0 ? null : Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getString(id)),
                count < 0 ? 0 : cursor.getLong(count));
    }

    public String getDisplayName(Context context) {
        return displayName;
    }

    public Uri getCoverUri() {
        return coverUri;
    }

    public long getCount() {
        return count;
    }
}
