/*
 * Caches the views of one video record row (time, name, score, thumbnail and play icon) for
 * binding by a RecyclerView adapter, looking each up once in the constructor.
 */
package com.brilaza.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import v2.ViewIds;

public class VideoRecordHolder extends RecyclerView.ViewHolder {

    public TextView timeText, nameText, scoreText;
    public ImageView thumbImage, playIcon;

    public VideoRecordHolder(@NonNull View itemView) {
        super(itemView);
        timeText = itemView.findViewById(ViewIds.tv_time);
        nameText = itemView.findViewById(ViewIds.tv_name);
        thumbImage = itemView.findViewById(ViewIds.iv_thumb);
        playIcon = itemView.findViewById(ViewIds.iv_play);
        scoreText = itemView.findViewById(ViewIds.tv_score);
    }
}
