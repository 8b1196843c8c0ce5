/*
 * Holds the views of one exam item: title, tag, cover image, a nested option list, three action
 * buttons, score and timer text, and the two dividers between the buttons. Every field is final
 * and set once in the constructor, so binding code changes only the content and visibility of
 * these views.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

import org.jetbrains.annotations.NotNull;

public class ExamHolder extends RecyclerView.ViewHolder {
    public final TextView titleView;
    /**
     * A nested list that shows nothing until the binder gives it a layout manager and an adapter.
     */
    public final RecyclerView optionList;
    public final ImageView coverImage;
    /**
     * Names follow position while the IDs give the role: firstButton is btn_wrong_book,
     * secondButton btn_favorite and thirdButton btn_submit.
     */
    public final Button firstButton;
    public final TextView tagView;
    public final Button secondButton;
    public final Button thirdButton;
    public final TextView scoreView;
    public final TextView timeView;
    public final View firstDivider;
    public final View secondDivider;


    public ExamHolder(@NonNull @NotNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.tv_exam_title);
        optionList = itemView.findViewById(ViewIds.rv_exam_options);
        coverImage = itemView.findViewById(ViewIds.iv_exam_cover);
        tagView = itemView.findViewById(ViewIds.tv_exam_tag);

        firstButton = itemView.findViewById(ViewIds.btn_wrong_book);
        secondButton = itemView.findViewById(ViewIds.btn_favorite);
        thirdButton = itemView.findViewById(ViewIds.btn_submit);

        scoreView = itemView.findViewById(ViewIds.tv_exam_score);
        timeView = itemView.findViewById(ViewIds.tv_timer);

        firstDivider = itemView.findViewById(ViewIds.v_divider_left);
        secondDivider = itemView.findViewById(ViewIds.v_divider_right);
    }
}
