/*
 * Binds study records into list rows that show the course name with its audit status text, the
 * study time, up to two photo thumbnails, and an entry to the video list for records whose audit
 * status is 2. The list is held by reference and replaced whole by setRecords, which triggers a
 * full rebind. On each bind, buildPhotoUrls turns the record's photo list into URLs, and Glide
 * loads them into the holder's icons.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.LayoutIds;

import com.bumptech.glide.Glide;
import com.edu.twohour.model.entity.StudyRecord;
import com.edu.twohour.mvvm.ui.activity.VideoListActivity;
import com.edu.twohour.mvvm.ui.holder.VideoRecordHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoRecordAdapter extends RecyclerView.Adapter<VideoRecordHolder> {

    private Context context;
    /**
     * Shared by reference with the caller; getItemCount and onBindViewHolder read it directly, so
     * it must not be null.
     */
    private List<StudyRecord> records;

    public VideoRecordAdapter(Context context, List<StudyRecord> records) {
        this.context = context;
        this.records = records;
    }

    @NonNull
    @Override
    public VideoRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoRecordHolder(LayoutInflater.from(context).inflate(LayoutIds.item_video_record, parent, false));
    }

    @Override
    public int getItemCount() {
        return this.records.size();
    }

    /**
     * 将原始相片列表转换成可显示URL列表。
     * 远程URL直接使用；相对路径按OSS前缀补全。
     *
     * @param list 相片信息列表
     * @return URL字符串列表
     */
    private List<String> buildPhotoUrls(List<StudyRecord.PhotoVo> list) {
        // Entries whose photoUrl is null are skipped, so the result can be shorter than the input;
        // a null input list gives an empty list.
        List<String> temp = new ArrayList<>();
        if (list != null) {
            for (StudyRecord.PhotoVo item : list) {
                if (item.photoUrl != null) {
                    // A relative path such as "img/a.jpg" gets the fixed remote base prepended.
                    // Anything starting with "http", including "https", is used unchanged.
                    if (!item.photoUrl.startsWith("http")) {
                        temp.add("https://oss.example/" + item.photoUrl);
                    } else {
                        temp.add(item.photoUrl);
                    }
                }
            }
        }
        return temp;
    }

    @Override
    public void onBindViewHolder(@NonNull VideoRecordHolder holder, int position) {
        final StudyRecord record = records.get(position);
        holder.statusView.setText(String.format(Locale.CHINA, "%s(%s)", record.coursewareName, record.auditStatusDesc));
        holder.titleView.setText(record.studyTime);
        List<String> photoUrls = buildPhotoUrls(record.photoVoList);
        // Both thumbnails are hidden first because a recycled holder may still show images from an
        // earlier row. Zero photos leave both hidden, one photo shows only the first icon, and two
        // or more show the first two and ignore the rest.
        holder.firstIcon.setVisibility(View.GONE);
        holder.secondIcon.setVisibility(View.GONE);
        if (photoUrls.size() == 1) {
            holder.firstIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(photoUrls.get(0)).into(holder.firstIcon);
        } else if (photoUrls.size() > 1) {
            holder.firstIcon.setVisibility(View.VISIBLE);
            holder.secondIcon.setVisibility(View.VISIBLE);
            Glide.with(context).load(photoUrls.get(0)).into(holder.firstIcon);
            Glide.with(context).load(photoUrls.get(1)).into(holder.secondIcon);
        }
        // The listener is attached on every bind, but only rows where the entry ends up visible
        // can be tapped.
        holder.scoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到视频列表页
                context.startActivity(new Intent(context, VideoListActivity.class));
            }
        });
        // 仅当审核状态为 2 时显示入口
        holder.scoreView.setVisibility(View.GONE);
        // The entry is hidden first for recycled rows; any status other than 2 returns here and
        // leaves it gone.
        if (record.auditStatus != 2) {
            return;
        }
        holder.scoreView.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps in the given list without copying it and rebinds every row.
     */
    public void setRecords(List<StudyRecord> items) {
        this.records = items;
        notifyDataSetChanged();
    }
}
