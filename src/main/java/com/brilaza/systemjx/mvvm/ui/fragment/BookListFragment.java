/*
 * Hosts two BizListFragment pages, of types "1" and "5", in a ViewPager2 paired with a TabLayout.
 * Selecting a tab moves the pager and restyles the tab titles: the selected title is drawn bold at
 * 18 dp and the others at 15 dp. Page changes go to a TabLayoutOnPageChangeListener built with the
 * same TabLayout. The page fragments are built on each view creation and handed to a
 * FragmentStateAdapter that returns those same instances by position.
 */
package com.brilaza.systemjx.mvvm.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.mvvm.ui.widget.TabLayoutOnPageChangeListener;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.app.utils.SpanUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BookListFragment extends Fragment {

    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FragmentAdapter pagerAdapter;
    private List<Fragment> fragments;

    @NonNull
    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tabLayout = view.findViewById(R.id.tl);
        viewPager = view.findViewById(R.id.vp);
        // Keeps one page on each side alive; with only two pages, both stay created.
        viewPager.setOffscreenPageLimit(1);

        fragments = new ArrayList<>();
        // setType runs before these fragments are attached, so it only records the type they will
        // load in onViewCreated.
        fragments.add(new BizListFragment().setType("1"));
        fragments.add(new BizListFragment().setType("5"));

        pagerAdapter = new FragmentAdapter(this, fragments);
        viewPager.setAdapter(pagerAdapter);

        // Registered as a page-change callback, so the listener, built with the tabs, is called as
        // the user swipes between pages.
        viewPager.registerOnPageChangeCallback(new TabLayoutOnPageChangeListener(tabLayout));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                viewPager.setCurrentItem(position);
                // Inside onTabSelected this comparison is normally true, because the tab passed in
                // is the one just selected.
                updateTabStyle(tab, tabLayout.getSelectedTabPosition() == tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // The tab losing selection goes back to the regular 15 dp style.
                updateTabStyle(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * 更新TabLayout中的文字字号与粗细（选中后加粗）
     */
    private void updateTabStyle(TabLayout.Tab tab, boolean selected) {
        if (tab != null && tab.getText() != null) {
            // Taking the plain string drops any earlier spans, so each call rebuilds the style
            // from scratch instead of stacking it.
            String val = tab.getText().toString().trim();
            if (selected) {
                tab.setText(new SpanUtils().append(val).setBold().setFontSize(SizeUtils.dpToPx(18.0F)).create());
            } else {
                tab.setText(new SpanUtils().append(val).setFontSize(SizeUtils.dpToPx(15.0F)).create());
            }
        }
    }

    /**
     * Positions map straight onto the list: position 0 is type "1" and position 1 is type "5".
     */
    class FragmentAdapter extends FragmentStateAdapter {
        private List<Fragment> fragments;
        public FragmentAdapter(@NonNull Fragment fragment, List<Fragment> data) {
            super(fragment);
            fragments = data;
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            return fragments.get(position);
        }

        @Override
        public int getItemCount() {
            return fragments.size();
        }
    }
}
