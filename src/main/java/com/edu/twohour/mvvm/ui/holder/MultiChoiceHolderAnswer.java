/*
 * Reuses every option view of SingleChoiceHolderAnswer and adds the button under btn_confirm, so
 * the layout it wraps must contain both sets of IDs.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import resource.ViewIds;

public class MultiChoiceHolderAnswer extends SingleChoiceHolderAnswer{

    public Button submitButton;
    public MultiChoiceHolderAnswer(@NonNull View itemView) {
        super(itemView);
        submitButton = itemView.findViewById(ViewIds.btn_confirm);
    }
}
