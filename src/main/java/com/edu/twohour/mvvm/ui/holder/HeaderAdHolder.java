/*
 * Wraps a header item view as it is; it caches no child views, so binding has nothing to fill in.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class HeaderAdHolder extends RecyclerView.ViewHolder {

    public HeaderAdHolder(@NonNull View itemView) {
        super(itemView);
    }
}
