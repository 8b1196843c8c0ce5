/*
 * Keeps a TabLayout in step with a ViewPager2 by forwarding page scroll and selection callbacks.
 * The last two scroll states decide whether the tab text and the indicator follow the scroll. The
 * TabLayout is held weakly, so the callback does not keep it alive, and each callback does nothing
 * once it is gone.
 */
package com.brilaza.systemjx.mvvm.ui.widget;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import java.lang.ref.WeakReference;

public class TabLayoutOnPageChangeListener extends ViewPager2.OnPageChangeCallback {

    @NonNull
    private final WeakReference<TabLayout> layoutRef;
    private int previousScrollState;
    private int scrollState;

    public TabLayoutOnPageChangeListener(TabLayout tabLayout) {
        this.layoutRef = new WeakReference<>(tabLayout);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Shifting the old state keeps the pair that tells a drag followed by settling apart from
        // settling that started straight from idle.
        previousScrollState = scrollState;
        scrollState = state;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        TabLayout tabLayout = layoutRef.get();
        if (tabLayout != null) {
            //惯性滚动(2)且不是由拖拽(1)进入时不更新文字
            //由空闲(0)直接进入惯性滚动(2)时不更新指示器
            boolean updateText = scrollState != ViewPager2.SCROLL_STATE_SETTLING || previousScrollState == ViewPager2.SCROLL_STATE_DRAGGING;
            // Example: a scroll that goes from idle (0) straight to settling (2) makes both flags
            // false here, so onPageSelected moves the indicator instead.
            boolean updateIndicator = scrollState != ViewPager2.SCROLL_STATE_SETTLING || previousScrollState != ViewPager2.SCROLL_STATE_IDLE;
            tabLayout.setScrollPosition(position, positionOffset, updateText, updateIndicator);
        }
    }

    @Override
    public void onPageSelected(int position) {
        TabLayout tabLayout = layoutRef.get();
        // The count check skips pages that have no matching tab.
        if (tabLayout != null
                && tabLayout.getSelectedTabPosition() != position
                && position < tabLayout.getTabCount()) {
            // Select the tab, only updating the indicator if we're not being dragged/settled
            //空闲状态，或由空闲直接进入惯性滚动时才更新指示器
            boolean updateIndicator = scrollState == ViewPager2.SCROLL_STATE_IDLE
                    || (scrollState == ViewPager2.SCROLL_STATE_SETTLING
                    && previousScrollState == ViewPager2.SCROLL_STATE_IDLE);
            //根据位置选择tab
            tabLayout.selectTab(tabLayout.getTabAt(position), updateIndicator);
        }
    }
}
