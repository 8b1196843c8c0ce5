/*
 * Lays out a RecyclerView of video courses with an optional banner header row. getItemCount,
 * getItemViewType and onBindViewHolder follow one rule. While the supplied BannerAdapter has
 * items, row 0 is a header whose ViewPager shows that adapter, and every course row shifts down by
 * one. Each course row shows the course title, duration and a status button colored by status. It
 * loads the cover with Glide and sends clicks to the listener given to the constructor.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resources.DrawableIds;
import resources.LayoutIds;

import com.bumptech.glide.Glide;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.mvvm.ui.holder.HeaderHolder;
import com.edu.twohour.mvvm.ui.holder.VideoHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Held by reference, so changes the caller makes to this list show after the next notify.
     */
    private List<VideoCourse> courses;
    private Context context;
    private RecyclerView recyclerView;
    /**
     * banner adapter
     */
    private BannerAdapter bannerAdapter;
    /**
     * item 点击
     */
    private View.OnClickListener clickListener;

    public VideoAdapter(List<VideoCourse> courses, Context context, BannerAdapter bannerAdapter, View.OnClickListener clickListener) {
        this.courses = courses;
        this.context = context;
        this.bannerAdapter = bannerAdapter;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // The header counts only while the banner adapter has items. For example, 5 courses and 2
        // banners give 6 rows, and 5 courses with no banners give 5.
        return courses.size() + (bannerAdapter.getItemCount() != 0 ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {

        // Type 1 (header) for row 0 while the banner adapter has items, and type 2 (course) for
        // every other row. These values must match the checks in onCreateViewHolder.
        int type = 2;
        switch (position) {
            case 0:
                type = bannerAdapter.getItemCount() != 0 ? 1 : 2;
                break;
            default:
                break;
        }
        return type;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VideoHolder) {
            VideoHolder videoHold = (VideoHolder) holder;
            // Subtract 1 while row 0 is the header, so row 1 shows courses.get(0).
            VideoCourse course = courses.get(position - (bannerAdapter.getItemCount() != 0 ? 1 : 0));
            videoHold.statusView.setText(course.courseTitle);
            videoHold.playButton.setText(course.statusValue);
            videoHold.titleView.setText(course.getDuration());
            // Status 0 paints the button green and 1 paints it gray, both keeping statusValue as
            // the text. Status 2 replaces the text with a fixed label and paints it red.
            switch (course.status) {
                case 0:
                    videoHold.playButton.setBackgroundColor(Color.GREEN);
                    break;
                case 1:
                    videoHold.playButton.setBackgroundColor(Color.GRAY);
                    break;
                case 2:
                    videoHold.playButton.setText("学习中");
                    videoHold.playButton.setBackgroundColor(Color.RED);
                    break;
            }

            if (course.coverPath != null) {
                // 相对路径补全为完整地址
                if (!course.coverPath.startsWith("http")) {
                    // The full URL is written back into the course, so the prefix is added only on
                    // the first bind and later binds load the stored http address as it is.
                    course.coverPath = "https://cdn.example/" + course.coverPath;
                }
                Glide.with(context).load(course.coverPath).placeholder(DrawableIds.cover).into(videoHold.coverImage);
            }


            // Every course row shares the one listener passed in, and the header row gets none.
            videoHold.itemView.setOnClickListener(clickListener);
        } else if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            // The pager shows the same BannerAdapter whose item count decides whether this row
            // exists at all.
            header.viewPager.setAdapter(bannerAdapter);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.header, parent, false);
            return new HeaderHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(LayoutIds.itemVideo, parent, false);
            return new VideoHolder(view);
        }
    }

}
