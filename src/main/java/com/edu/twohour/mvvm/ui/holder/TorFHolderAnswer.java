/*
 * Caches the title, content, three icons and two check boxes of a two-choice answer item, all
 * looked up once when the holder is created.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class TorFHolderAnswer extends  RecyclerView.ViewHolder{
    public TextView titleView;
    public TextView contentView;
    public ImageView firstIcon;
    public CheckBox firstCheck;
    public ImageView secondIcon;
    public CheckBox secondCheck;
    public ImageView thirdIcon;

    public TorFHolderAnswer(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.tv_answer_title);
        contentView = itemView.findViewById(ViewIds.tv_answer_content);
        // Icon IDs are shifted against the field names: firstIcon is iv_option_a, secondIcon
        // iv_option_true and thirdIcon iv_option_false, while firstCheck and secondCheck map to
        // true and false in order.
        firstIcon = itemView.findViewById(ViewIds.iv_option_a);
        firstCheck = itemView.findViewById(ViewIds.cb_option_true);
        secondIcon = itemView.findViewById(ViewIds.iv_option_true);
        secondCheck = itemView.findViewById(ViewIds.cb_option_false);
        thirdIcon = itemView.findViewById(ViewIds.iv_option_false);
    }
}
