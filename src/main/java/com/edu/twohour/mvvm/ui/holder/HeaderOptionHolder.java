/*
 * Caches the ViewPager2 and the course TabLayout of a header item, finding the pager under the
 * same vp_ad ID as HeaderHolder; linking the tabs to the pager is left to the binding code.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import resource.ViewIds;

import com.google.android.material.tabs.TabLayout;

public class HeaderOptionHolder extends RecyclerView.ViewHolder {
    public ViewPager2 viewPager;
    public TabLayout tabLayout;

    public HeaderOptionHolder(@NonNull View itemView) {
        super(itemView);
        this.viewPager = itemView.findViewById(ViewIds.vp_ad);
        this.tabLayout = itemView.findViewById(ViewIds.tl_course_list);
    }
}
