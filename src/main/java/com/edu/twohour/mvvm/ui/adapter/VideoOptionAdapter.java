/*
 * Shows one course list at a time, either required or optional, under a header holding the banner
 * pager and a tab bar. Row 0 is always the header, and course row n shows courses.get(n - 1). The
 * tab listener installed when the header binds swaps courses between the bean's two lists and
 * records tabPosition, so setCourseBean refills the same tab. Course clicks are gated by study
 * status and open the video screen through the CourseStudy given to setCourseStudy.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import resources.DrawableIds;
import resources.LayoutIds;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.app.utils.SpanUtils;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.activity.VideoActivity;
import com.edu.twohour.mvvm.ui.common.CourseStudy;
import com.edu.twohour.mvvm.ui.holder.HeaderOptionHolder;
import com.edu.twohour.mvvm.ui.holder.VideoHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import util.SpUtils;

public class VideoOptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoCourse> courses;
    private Context context;
    private RecyclerView recyclerView;
    private int tabPosition = 0;
    /**
     * Kept so the next header bind can remove the listener it added before.
     */
    private TabLayout.OnTabSelectedListener tabSelectedListener;

    /**
     * banner adapter
     */
    private BannerAdapter bannerAdapter;
    /**
     * item 点击
     */
    private View.OnClickListener itemClickListener;

    /**
     * 选修课、必修课集合
     */
    private OptionalCourseBean courseBean;

    private CourseStudy courseStudy;

    /**
     * Starts on the bean's required list, used by reference. With no bean the list is empty and
     * only the header shows.
     */
    public VideoOptionAdapter(OptionalCourseBean optionalCourseBean, Context context) {
        this.courseBean = optionalCourseBean;
        if (courseBean != null) {
            courses = courseBean.requiredList;
        } else {
            courses = new ArrayList<>();
        }
        this.context = context;
        bannerAdapter = new BannerAdapter(new ArrayList<>());
        itemClickListener = view -> {
            onItemClick(view);
        };
    }

    /**
     * True when every course in the current tab has status 0, or when the list is empty.
     */
    private boolean allNotStarted() {
        for (VideoCourse c : courses) {
            if (c.status != 0) {
                return false;
            }
        }
        return true;
    }

    private void onItemClick(View v) {
        // Subtracts the header row. Only course rows carry this listener, so the result is at
        // least 0.
        int position = recyclerView.getChildLayoutPosition(v) - 1;
        LogUtils.debug("onClick:pos->%d", position);
        VideoCourse course = courses.get(position);
        if (allNotStarted()) {
            // 如果所有课程都未开始，允许自由选课
            startVideoActivity(course);
        } else {
            // A status 2 course locks every other row. For example, statuses [1, 2, 0] let only
            // index 1 open, while [1, 1, 0] let only index 2 open.
            int currentCoursePosition = findCurrentCoursePosition();
            if (currentCoursePosition != -1) {
                // 如果有“学习中”的课程，只允许打开该课程
                if (position == currentCoursePosition) {
                    startVideoActivity(course);
                }
            } else {
                // 没有“学习中”的课程时，只打开未开始的课程
                if (course.status == 0){
                    startVideoActivity(course);
                }
            }
        }
    }


    /**
     * An empty video URL only shows a toast. Otherwise the saved curPosition is reset to -1 and
     * courseStudy receives the intent, so setCourseStudy must run before any course can open.
     */
    private void startVideoActivity(VideoCourse course) {
        Intent intent = new Intent(context, VideoActivity.class);
        VideoInfo info = new VideoInfo(course);
        intent.putExtra("info", info); // 传递 当前 视频 信息
        intent.putExtra("video_list", info.channelList);// 传递 当前 <课程> 全部 的<视频列表>信息
        if (TextUtils.isEmpty(info.channelUrl)) {
            Toast.makeText(context, "视频源不能为空", Toast.LENGTH_SHORT).show();
        } else {
            SpUtils.getInstance().put("curPosition", -1L);
            courseStudy.applyIntent(intent);
        }
    }

    /**
     * Rebuilds the label from its trimmed text: 18dp and bold when selected, 15dp and regular
     * otherwise. A null tab or label is left unchanged.
     */
    private void styleTab(TabLayout.Tab tab, boolean selected) {
        if (tab == null || tab.getText() == null) return;

        String title = tab.getText().toString().trim();
        if (selected) {
            // 放大 + 加粗
            tab.setText(new SpanUtils().append(title).setBold().setFontSize(SizeUtils.dpToPx(18.0F)).create());
        } else {
            // 恢复默认
            tab.setText(new SpanUtils().append(title).setFontSize(SizeUtils.dpToPx(15.0F)).create());
        }
    }

    /**
     * Returns the index of the first status 2 course in the current tab's list, or -1 when there
     * is none.
     */
    private int findCurrentCoursePosition() {
        for (int i = 0; i < courses.size(); i++) {
            if (courses.get(i).status == 2) {
                return i;
            }
        }
        return -1; // 没有找到
    }

    @Override
    public int getItemCount() {
        // Row 0 is always the header, so it is always counted.
        return courses.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {

        int type = 2;
        // Only row 0 gets type 1, which onCreateViewHolder inflates as the tab header.
        switch (position) {
            case 0:
                type = 1;
                break;
            default:
                break;
        }
        return type;
    }

    public void setCourseBean(OptionalCourseBean courseBean) {
        this.courseBean = courseBean;
        if (this.courseBean != null){
            // Reloads whichever tab was last selected, so fresh data does not switch the view back
            // to the required list.
            if (tabPosition == 1){
                setCourses(this.courseBean.optionalList);
            }else {
                setCourses(this.courseBean.requiredList);}
        }
    }

    public void setCourseStudy(CourseStudy base) {
        this.courseStudy = base;
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull @NotNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof VideoHolder) {
            VideoHolder videoHold = (VideoHolder) holder;
            // Row 1 shows the first course.
            VideoCourse course = courses.get(position - 1);
            videoHold.statusView.setText(course.courseTitle);
            videoHold.playButton.setText(course.statusValue);
            videoHold.titleView.setText(course.getDuration());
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
                    // Stored back into the course, so the prefix is added only once.
                    course.coverPath = "https://cdn.example/" + course.coverPath;
                }
                Glide.with(context).load(course.coverPath).placeholder(DrawableIds.cover).into(videoHold.coverImage);
            }


            videoHold.itemView.setOnClickListener(itemClickListener);
        } else if (holder instanceof HeaderOptionHolder) {
            HeaderOptionHolder header = (HeaderOptionHolder) holder;
            header.viewPager.setAdapter(bannerAdapter);
            // Removes the previous bind's listener. Without this, each rebind after setCourses
            // would add another listener to the same TabLayout.
            if (tabSelectedListener != null) {
                header.tabLayout.removeOnTabSelectedListener(tabSelectedListener);
            }
            tabSelectedListener = new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (VideoOptionAdapter.this.courseBean != null) {
                        VideoOptionAdapter.this.tabPosition = tab.getPosition();
                        // Tab 1 shows the optional list, and any other tab shows the required
                        // list.
                        if (tab.getPosition() == 1) {
                            setCourses(VideoOptionAdapter.this.courseBean.optionalList);
                        } else {
                            setCourses(VideoOptionAdapter.this.courseBean.requiredList);
                        }
                    }
                    // Styling runs even with no bean, so the selected label still grows and turns
                    // bold.
                    styleTab(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    styleTab(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            };
            header.tabLayout.addOnTabSelectedListener(tabSelectedListener);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.headerOption, parent, false);
            return new HeaderOptionHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(LayoutIds.itemVideo, parent, false);
            return new VideoHolder(view);
        }
    }

    public void setBannerText(String msg) {
        bannerAdapter.setBanners(Arrays.asList(msg));
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list object as courses. With a CourseStudy set, any course whose id equals
     * the study progress and still has status 0 becomes status 2 in place, so it binds as in
     * progress.
     */
    public void setCourses(List<VideoCourse> courses) {
        this.courses = courses;
        if (this.courseStudy != null) {
            int progress = this.courseStudy.getStudyProgress();
            for (VideoCourse c : courses) {
                if (c.id == progress && c.status == 0) {
                    c.status = 2;
                }
            }
        }
        notifyDataSetChanged();
    }
}
