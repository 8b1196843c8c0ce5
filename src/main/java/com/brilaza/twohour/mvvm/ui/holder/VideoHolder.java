/*
 * Caches the views of one video grid cell (cover, title, status icon, duration and container) so
 * the adapter can bind data without repeated view lookups.
 */
package com.brilaza.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import v2.ViewIds;

public class VideoHolder extends RecyclerView.ViewHolder {

    public ImageView coverImage, statusIcon;
    public TextView titleText, durationText;
    public LinearLayout container;

    /**
     * Each field is looked up by id in the item view, and any id missing from the inflated layout
     * leaves its field null.
     */
    public VideoHolder(@NonNull View itemView) {
        super(itemView);
        coverImage = itemView.findViewById(ViewIds.iv_cover);
        titleText = itemView.findViewById(ViewIds.tv_title);
        statusIcon = itemView.findViewById(ViewIds.iv_status);
        durationText = itemView.findViewById(ViewIds.tv_duration);
        container = itemView.findViewById(ViewIds.ll_container);
    }
}
