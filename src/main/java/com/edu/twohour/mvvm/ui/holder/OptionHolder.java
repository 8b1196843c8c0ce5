/*
 * Caches the root, letter and content views of one option row, so binding code can set the option
 * letter and text and style or click the whole row through rootLayout; all three are final and set
 * once here.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

import org.jetbrains.annotations.NotNull;

public class OptionHolder extends RecyclerView.ViewHolder {
    public final ConstraintLayout rootLayout;
    public final TextView letterView;
    public final TextView contentView;

    public OptionHolder(@NonNull @NotNull View itemView) {
        super(itemView);
        rootLayout = itemView.findViewById(ViewIds.cl_option_root);
        letterView = itemView.findViewById(ViewIds.tv_option_letter);
        contentView = itemView.findViewById(ViewIds.tv_option_content);
    }
}
