/*
 * Lays a white "n/total" label over the bottom of PhotoPagerDialog's pager and keeps it in step
 * through a page-change callback.
 */
package app.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

/**
 * The photo pager with a position mark ("2/5") under the photos.
 */
public class DotPhotoDialog extends PhotoPagerDialog {
    public DotPhotoDialog(Context context, String[] urls, int index) {
        super(context, urls, index);
        TextView dots = new TextView(context);
        dots.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // Raw pixels, not dp.
        params.bottomMargin = 48;
        addContentView(dots, params);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                dots.setText((position + 1) + "/" + urls.length);
            }
        });
        // The pager moved to index in the parent constructor, before this callback existed, so the
        // first label is set here: index 1 of 5 photos shows "2/5".
        dots.setText((index + 1) + "/" + urls.length);
    }
}
