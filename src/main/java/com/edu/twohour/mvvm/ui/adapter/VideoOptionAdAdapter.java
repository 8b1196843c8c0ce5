/*
 * Shows required and optional video courses in one list. Row 0 is a banner header, followed by the
 * required courses. When the optional list has entries, a second header of type 3 comes next, then
 * the optional courses. The courses list holds required courses, then optional ones, and
 * toCourseIndex, getItemViewType and onBindViewHolder each convert between row positions and that
 * list by skipping header rows. Clicks on rows past the second header open the extended video
 * screen, while other course clicks are gated by study status and open the main video screen
 * through the CourseStudy set by setCourseStudy.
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

import com.bumptech.glide.Glide;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.app.utils.SpanUtils;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.activity.ExtendVideoActivity;
import com.edu.twohour.mvvm.ui.activity.VideoActivity;
import com.edu.twohour.mvvm.ui.common.CourseStudy;
import com.edu.twohour.mvvm.ui.holder.HeaderAdHolder;
import com.edu.twohour.mvvm.ui.holder.HeaderHolder;
import com.edu.twohour.mvvm.ui.holder.HeaderOptionHolder;
import com.edu.twohour.mvvm.ui.holder.VideoHolder;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import util.SpUtils;

public class VideoOptionAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<VideoCourse> courses;
    private Context context;
    private RecyclerView recyclerView;
    private int tabPosition = 0;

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
     * Copies the bean's required and then optional courses into a new list of its own. It starts
     * with an empty BannerAdapter and a click listener that routes every course click to
     * onItemClick.
     */
    public VideoOptionAdAdapter(OptionalCourseBean optionalCourseBean, Context context) {
        this.courseBean = optionalCourseBean;
        if (this.courseBean != null) {
            courses = new ArrayList<>();
            courses.addAll(courseBean.requiredList);
            courses.addAll(courseBean.optionalList);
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
     * Maps a row position to an index in courses. With 3 required courses, adHeaderPos is 4. Row 0
     * gives -1, rows 1 to 3 give 0 to 2, and row 5, the first optional course, gives 3, which is
     * the first entry after the three required ones.
     */
    private int toCourseIndex(int dataPosition) {
        // header 占第 0 项；如果有必修课，必修课占 1..n；AD header 逻辑位置 = 1 + requiredSize
        int adHeaderPos = 1 + (courseBean != null && courseBean.requiredList != null ? courseBean.requiredList.size() : 0);
        if (dataPosition <= adHeaderPos) {
            // header、必修课或 AD header
            return dataPosition - 1;
        } else {
            // AD8 子项：dataPosition = adHeaderPos + 1 + (i-1) = adHeaderPos + i
            // 需要返回数据索引 = (requiredSize) + (i-1) = (dataPosition - adHeaderPos - 1) + requiredSize
            // 简化：dataPosition - 2
            return dataPosition - 2;
        }
    }

    /**
     * True when every course, required and optional, has status 0, and also when the list is
     * empty.
     */
    private boolean allNotStarted() {
        for (VideoCourse c : courses) {
            if (c.status != 0) return false;
        }
        return true;
    }

    /**
     * True for rows after the second header, which are the optional courses. With 3 required
     * courses, that is row 5 onward.
     */
    private boolean isExtendedPosition(int dataPosition) {
        int exPos = 1 + (courseBean != null && courseBean.requiredList != null ? courseBean.requiredList.size() : 0);
        return dataPosition > exPos;
    }

    private void onItemClick(View v) {
        // Uses the RecyclerView stored in onAttachedToRecyclerView to turn the clicked view back
        // into its row position.
        int dataPosition = recyclerView.getChildLayoutPosition(v);
        int courseIndex = toCourseIndex(dataPosition);
        // Drops the banner header row, which maps to -1, and any index past the end of the list.
        if (courseIndex < 0 || courseIndex >= courses.size()) return;

        VideoCourse course = courses.get(courseIndex);

        // 点击 AD8 子项：打开拓展视频
        if (isExtendedPosition(dataPosition)) {
            startExtendVideoActivity(course);
            return;
        }

        // 必修 / 选修逻辑
        if (allNotStarted()) {
            startVideoActivity(course);
            return;
        }

        // If some course has status 2, only that course opens. If none does, only status 0 courses
        // open. For example, statuses [1, 2, 0] allow index 1 only, while [1, 1, 0] allow index 2
        // only.
        int studying = findCurrentCoursePosition();
        if (studying != -1) {
            if (courseIndex == studying) {
                startVideoActivity(course);
            }
        } else {
            if (course.status == 0) {
                startVideoActivity(course);
            }
        }
    }


    /**
     * Fills the intent first, then checks the video URL, and an empty URL only shows a toast.
     * Otherwise it resets the saved curPosition to -1 and hands the intent to courseStudy, so
     * setCourseStudy must be called before a click can open a course.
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
     * Unlike startVideoActivity, it starts the screen directly from context and leaves the saved
     * curPosition untouched.
     */
    private void startExtendVideoActivity(VideoCourse course) {
        VideoInfo info = new VideoInfo(course);
        if (TextUtils.isEmpty(info.channelUrl)) {
            Toast.makeText(context, "视频源不能为空", Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(context, ExtendVideoActivity.class);
            intent.putExtra("info", info); // 传递 当前 视频 信息
            intent.putExtra("video_list", info.channelList);// 传递 当前 <课程> 全部 的<视频列表>信息
            context.startActivity(intent);
        }
    }

    /**
     * Rebuilds the label from its trimmed plain text, so earlier spans are dropped. A selected tab
     * is 18dp and bold, any other tab 15dp and regular. A null tab or label is left unchanged.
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
     * Returns the index of the first course with status 2 in the combined list, or -1 when there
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
        // Adds two header rows when the optional list has entries, otherwise one. For example, 3
        // required and 2 optional courses give 7 rows, and 3 required with no optional give 4.
        if (courseBean != null) {
            if (courseBean.optionalList != null && !courseBean.optionalList.isEmpty()) {
                return courses.size() + 2;
            }
        }
        return courses.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // 头部
        if (position == 0) return 1;

        // With 3 required courses, row 4 is the second header. With a null bean or required list,
        // only row 0 is a header.
        if (courseBean != null && courseBean.requiredList != null) {
            // 必修课结束后是 AD8 的 header
            if (position == 1 + courseBean.requiredList.size()) {
                return 3;
            }
        }

        // 其它还是视频项
        return 2;
    }

    /**
     * Unlike the constructor, it skips a null required or optional list. A null bean keeps the
     * previous courses, but the list still refreshes.
     */
    public void setCourseBean(OptionalCourseBean courseBean) {
        this.courseBean = courseBean;
        if (this.courseBean != null) {
            this.courses = new ArrayList<>();
            if (this.courseBean.requiredList != null) {
                this.courses.addAll(this.courseBean.requiredList);
            }
            if (this.courseBean.optionalList != null) {
                this.courses.addAll(this.courseBean.optionalList);
            }
        }
        notifyDataSetChanged();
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
            // Reset first, because a recycled holder may last have shown an optional row with the
            // button hidden.
            videoHold.playButton.setVisibility(View.VISIBLE);
            // Rows past the required block are optional courses, so one more row is subtracted for
            // the second header and their button is hidden. With 3 required courses, row 5 becomes
            // 4, which reads index 3.
            if (position > this.courseBean.requiredList.size()) {
                // 跳过 AD header
                position = position - 1;
                videoHold.playButton.setVisibility(View.GONE);
            }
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
                    // Writing the full URL back means later binds load it as it is, without adding
                    // the prefix again.
                    course.coverPath = "https://cdn.example/" + course.coverPath;
                }
                Glide.with(context).load(course.coverPath).placeholder(DrawableIds.cover).into(videoHold.coverImage);
            }


            videoHold.itemView.setOnClickListener(itemClickListener);
            // Returning here keeps a course row away from the header checks below.
            return;
        }
        if (holder instanceof HeaderHolder) {
            HeaderHolder header = (HeaderHolder) holder;
            // The top header pages through the banner adapter that setBannerText fills.
            header.viewPager.setAdapter(bannerAdapter);
        }
        if (holder instanceof HeaderOptionHolder) {
            HeaderOptionHolder header = (HeaderOptionHolder) holder;
            header.viewPager.setAdapter(bannerAdapter);
            header.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(TabLayout.Tab tab) {
                    if (VideoOptionAdAdapter.this.courseBean != null) {
                        VideoOptionAdAdapter.this.tabPosition = tab.getPosition();
                        if (tab.getPosition() == 1) {
                            setCourses(VideoOptionAdAdapter.this.courseBean.optionalList);
                        } else {
                            setCourses(VideoOptionAdAdapter.this.courseBean.requiredList);
                        }
                    }
                    styleTab(tab, true);
                }

                @Override
                public void onTabUnselected(TabLayout.Tab tab) {
                    styleTab(tab, false);
                }

                @Override
                public void onTabReselected(TabLayout.Tab tab) {
                }
            });
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(LayoutIds.header, parent, false);
            return new HeaderHolder(view);
        } else if (viewType == 3) {
            // Type 3 is the header placed between the required and optional courses.
            View view = LayoutInflater.from(context)
                    .inflate(LayoutIds.headerAd , parent, false);
            return new HeaderAdHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(LayoutIds.itemVideo, parent, false);
            return new VideoHolder(view);
        }
    }

    /**
     * Replaces the banners with a single message and refreshes every row, so the header binds the
     * pager again.
     */
    public void setBannerText(String msg) {
        bannerAdapter.setBanners(Arrays.asList(msg));
        notifyDataSetChanged();
    }

    /**
     * Keeps the given list object as courses. With a CourseStudy set, any course whose id equals
     * the study progress and still has status 0 is switched to status 2 in place, which the bind
     * code shows as the in-progress button.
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
