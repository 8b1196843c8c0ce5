/*
 * Holds the three step layouts of an instruction row in a RecyclerView, looking each one up once
 * when the holder is created.
 */
package com.brilaza.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import v2.ViewIds;

public class InstructionHolder extends RecyclerView.ViewHolder {

    public RelativeLayout stepOneLayout, stepTwoLayout, stepThreeLayout;

    public InstructionHolder(@NonNull View itemView) {
        super(itemView);
        // The item layout must contain all three ids, otherwise the matching field is null.
        stepOneLayout = itemView.findViewById(ViewIds.rl_step_one);
        stepTwoLayout = itemView.findViewById(ViewIds.rl_step_two);
        stepThreeLayout = itemView.findViewById(ViewIds.rl_step_three);
    }
}
