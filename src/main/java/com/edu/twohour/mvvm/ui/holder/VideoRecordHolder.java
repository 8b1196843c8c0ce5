/*
 * Caches the views of one study record item: status, title, two icons, study time and score, all
 * looked up once when the holder is created.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class VideoRecordHolder extends RecyclerView.ViewHolder {
    public TextView statusView;
    public TextView titleView;
    public ImageView firstIcon;
    public ImageView secondIcon;
    public TextView timeView;
    public TextView scoreView;

    public VideoRecordHolder(@NonNull View itemView) {
        super(itemView);
        // Uses the same tv_video_status ID as VideoHolder, so both item layouts name their status
        // text alike.
        statusView = itemView.findViewById(ViewIds.tv_video_status);
        // By their IDs, firstIcon is the record cover and secondIcon the record icon.
        firstIcon = itemView.findViewById(ViewIds.iv_record_cover);
        secondIcon = itemView.findViewById(ViewIds.iv_record_icon);
        titleView = itemView.findViewById(ViewIds.tv_record_title);
        timeView = itemView.findViewById(ViewIds.tv_study_time);
        scoreView = itemView.findViewById(ViewIds.tv_score_value);
    }
}
