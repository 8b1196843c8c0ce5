/*
 * Caches the ViewPager2 of an ad header item, so the adapter can attach a pager adapter to it when
 * binding.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import resource.ViewIds;

public class HeaderHolder extends RecyclerView.ViewHolder {


    public ViewPager2 viewPager;

    public HeaderHolder(@NonNull View itemView) {
        super(itemView);
        this.viewPager = itemView.findViewById(ViewIds.vp_ad);
    }
}
