/*
 * Caches the question title, answer status icon, answer container and subtitle views of one answer
 * item, looked up once when the holder is created so binding code can reuse them.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class AnswerHolder extends RecyclerView.ViewHolder {
    public TextView titleView;
    public ImageView iconView;
    public LinearLayout container;
    public TextView subtitleView;

    /**
     * Each field is null if the inflated layout has no view with the matching ID, since
     * findViewById returns null then.
     */
    public AnswerHolder(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.tv_question_title);
        iconView = itemView.findViewById(ViewIds.iv_answer_status);
        container = itemView.findViewById(ViewIds.ll_answer_container);
        subtitleView = itemView.findViewById(ViewIds.tv_answer_subtitle);
    }
}
