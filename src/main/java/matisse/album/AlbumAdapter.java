/*
 * Binds album rows from a media cursor into list items, showing each album's name, media count and
 * a cover thumbnail. Thumbnails are loaded through the image engine configured on the shared
 * selection spec, with a theme-supplied placeholder.
 */
package matisse.album;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zhihu.matisse.internal.entity.Album;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import res.Attrs;
import res.Dimens;
import res.Ids;
import res.Layouts;

public class AlbumAdapter extends CursorAdapter {
    private final Drawable placeholder;

    public AlbumAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        TypedArray ta = context.getTheme().obtainStyledAttributes(new int[]{Attrs.thumbnailPlaceholder});
        // Resolved once from the current theme and reused for every row. The TypedArray is
        // recycled right after the drawable is read.
        placeholder = ta.getDrawable(0);
        ta.recycle();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Not attached to the parent, because the list view adds the row itself.
        return LayoutInflater.from(context).inflate(Layouts.albumListItem, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Reads the album at the cursor's current row, which CursorAdapter positions before
        // calling bindView.
        Album album = Album.valueOf(cursor);
        ((TextView) view.findViewById(Ids.albumName)).setText(album.getDisplayName(context));
        ((TextView) view.findViewById(Ids.albumMediaCount)).setText(String.valueOf(album.getCount()));
        // The selection spec's image engine must already be set, since every bind goes through it.
        SelectionSpec.getInstance().imageEngine.loadThumbnail(context,
                context.getResources().getDimensionPixelSize(Dimens.thumbnailSize),
                placeholder,
                (ImageView) view.findViewById(Ids.albumCover),
                album.getCoverUri());
    }
}
