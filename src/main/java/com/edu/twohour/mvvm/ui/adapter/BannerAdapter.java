/*
 * Shows a list of image URLs as banners loaded with Glide. Tapping a banner opens a full image
 * viewer for that URL using the viewer colour resource.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resource.ColorIds;
import resource.LayoutIds;

import com.bumptech.glide.Glide;
import com.edu.twohour.mvvm.ui.holder.BannerHolder;

import widget.ImageViewerLauncher;

import java.util.List;

public class BannerAdapter extends RecyclerView.Adapter<BannerHolder> {
  private List<String> banners;

  public BannerAdapter(List<String> banners) {
    this.banners = banners;
  }

  @Override
  public void onBindViewHolder(@NonNull BannerHolder holder, int position) {
    final String url = banners.get(position);
    Glide.with(holder.bannerImage).load(url).into(holder.bannerImage);

    // The URL is captured per bind, so a recycled holder opens the image it currently shows.
    holder.bannerImage.setOnClickListener(v -> new ImageViewerLauncher(holder.bannerImage.getContext(), url, ColorIds.image_viewer_color).launch());
  }

  @NonNull
  @Override
  public BannerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    return new BannerHolder(LayoutInflater.from(parent.getContext()).inflate(LayoutIds.item_banner, parent, false));
  }

  /**
   * The list replaces the current one as given, and every banner is rebound.
   */
  public void setBanners(List<String> banners) {
    this.banners = banners;
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    // The list must not be null, because size() is called on it directly. That holds both for the
    // constructor argument and for lists passed to setBanners.
    return banners.size();
  }
}
