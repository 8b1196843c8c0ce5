/*
 * Links a CoordinatorLayout header to the refresh kernel. When the header is a CoordinatorLayout,
 * nested scrolling is switched off on the refresh layout, and each direct AppBarLayout child then
 * reports its collapse offset to the given listener.
 */
package app.refresh;

import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.listener.CoordinatorLayoutListener;

/**
 * @description 处理CoordinatorLayout的AppBarLayout.OnOffsetChangedListener
 */
public class RefreshCoordinatorHelper{
    public static void setupAppBarListener(View headView, RefreshKernel kernel, CoordinatorLayoutListener listener){
        try {
            if (headView instanceof CoordinatorLayout) {
                kernel.getRefreshLayout().setEnableNestedScroll(false);
                for (int i = ((ViewGroup)headView).getChildCount() - 1; i >= 0; i--) {
                    View child = ((ViewGroup)headView).getChildAt(i);
                    if (child instanceof AppBarLayout) {
                        ((AppBarLayout) child).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                            @Override
                            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                                // The first flag is true only when the bar is fully expanded
                                // (offset 0). The second is true only when the bar is fully
                                // collapsed: for example, range 300 and offset -300 gives 300 +
                                // -300 = 0, which is <= 0.
                                listener.onCoordinatorUpdate(verticalOffset >= 0,
                                        appBarLayout.getTotalScrollRange() + verticalOffset <= 0);
                            }
                        });
                    }
                }
            }
        } catch (Throwable e) {
            // Any failure during setup is printed and swallowed, so callers never see an exception
            // from this method.
            e.printStackTrace();
        }
    }
}
