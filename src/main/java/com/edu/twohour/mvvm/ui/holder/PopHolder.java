/*
 * Caches the one text view of a popup list item so its adapter can set the text without searching
 * the view again.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class PopHolder extends RecyclerView.ViewHolder {

    public TextView textView;
    public PopHolder(@NonNull View itemView) {
        super(itemView);
        textView = itemView.findViewById(ViewIds.tv_pop_text);

    }
}
