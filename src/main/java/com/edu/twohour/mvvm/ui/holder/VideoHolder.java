/*
 * Caches the root, cover image, play button, title and status views of one video item, so binding
 * code fills and wires them without searching the view again.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class VideoHolder extends RecyclerView.ViewHolder {
    /**
     * Covers the whole item, so a click on the item can be handled apart from a click on
     * playButton.
     */
    public ConstraintLayout rootLayout;
    public ImageView coverImage;
    public Button playButton;
    public TextView titleView;
    public TextView statusView;

    public VideoHolder( @NonNull View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(ViewIds.cl_video_root);
        coverImage = itemView.findViewById(ViewIds.iv_video_cover);
        playButton = itemView.findViewById(ViewIds.btn_play);
        titleView = itemView.findViewById(ViewIds.tv_video_title);
        statusView = itemView.findViewById(ViewIds.tv_video_status);
    }
}
