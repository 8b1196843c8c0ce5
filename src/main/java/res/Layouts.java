/*
 * Names four more layout ids. Its loading_dialog is R.layout.loading, not the
 * R.layout.loading_dialog held by LayoutIds.loading_dialog.
 */
package res;

import com.brilaza.systemjx.R;

public final class Layouts {
    public static final int albumListItem = R.layout.album_list_item;
    public static final int activity_face_check = R.layout.activity_face_check;
    public static final int loading_dialog = R.layout.loading;
    public static final int stateItem = R.layout.state_item;
}
