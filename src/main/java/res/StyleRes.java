/*
 * Names style ids. picker_theme holds the same R.style.picker_theme as StyleIds.pickerTheme.
 */
package res;

import com.brilaza.systemjx.R;

public final class StyleRes {
    public static final int NoticeDialog = R.style.notice_dialog;
    public static final int c = R.style.c;
    public static final int picker_theme = R.style.picker_theme;
}
