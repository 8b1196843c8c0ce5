/*
 * Caches the one banner image view of a banner item, so the adapter can load an image into it
 * without searching the view again.
 */
package com.edu.twohour.mvvm.ui.holder;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ViewIds;

public class BannerHolder extends RecyclerView.ViewHolder {

    public final ImageView bannerImage;

    public BannerHolder(@NonNull View itemView) {
        super(itemView);
        this.bannerImage = itemView.findViewById(ViewIds.iv_banner);
    }
}
