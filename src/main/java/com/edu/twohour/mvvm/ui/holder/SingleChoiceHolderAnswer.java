/*
 * Caches the title, content and per-option views of an answer item: options a to d each have an
 * icon and a check box, while option e has only an icon. MultiChoiceHolderAnswer extends this
 * class, so any field or ID change here also changes what that holder expects of its layout.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class SingleChoiceHolderAnswer extends  RecyclerView.ViewHolder{
    public TextView titleView;
    public TextView contentView;
    public ImageView firstIcon;
    public CheckBox firstCheck;
    public ImageView secondIcon;
    public CheckBox secondCheck;
    public ImageView thirdIcon;
    public CheckBox thirdCheck;
    public ImageView fourthIcon;
    public CheckBox fourthCheck;
    /**
     * No check box is looked up for option e, so code binding this holder has only the icon to
     * work with.
     */
    public ImageView fifthIcon;


    public SingleChoiceHolderAnswer(@NonNull View itemView) {
        super(itemView);
        titleView = itemView.findViewById(ViewIds.tv_answer_title);
        contentView = itemView.findViewById(ViewIds.tv_answer_content);

        firstIcon = itemView.findViewById(ViewIds.iv_option_a);
        firstCheck = itemView.findViewById(ViewIds.cb_option_a);

        secondIcon = itemView.findViewById(ViewIds.iv_option_b);
        secondCheck = itemView.findViewById(ViewIds.cb_option_b);

        thirdIcon = itemView.findViewById(ViewIds.iv_option_c);
        thirdCheck = itemView.findViewById(ViewIds.cb_option_c);

        fourthIcon = itemView.findViewById(ViewIds.iv_option_d);
        fourthCheck = itemView.findViewById(ViewIds.cb_option_d);

        fifthIcon = itemView.findViewById(ViewIds.iv_option_e);
    }
}
