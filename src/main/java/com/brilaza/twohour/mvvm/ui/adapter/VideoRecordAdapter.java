/*
 * Shows one row per StudyLog with the course name, the study time, two Glide-loaded images and a
 * review-status label chosen from studyResult. setLogs swaps the list and redraws, and
 * formatProgress builds a count string from the same list.
 */
package com.brilaza.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.twohour.mvvm.model.entity.Date;
import com.brilaza.twohour.mvvm.model.entity.StudyLog;
import com.brilaza.twohour.mvvm.ui.holder.VideoRecordHolder;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.Locale;

import v2.DrawableIds;
import v2.LayoutIds;

public class VideoRecordAdapter extends RecyclerView.Adapter<VideoRecordHolder> {
    private Context context;
    private List<StudyLog> logs;

    public VideoRecordAdapter(Context context, List<StudyLog> logs) {
        this.context = context;
        this.logs = logs;
    }

    @Override
    @NonNull
    public VideoRecordHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VideoRecordHolder(LayoutInflater.from(this.context).inflate(LayoutIds.itemVideoRecord, parent, false));
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public int getItemCount() {
        // The list must not be null, because the size is read directly.
        return this.logs.size();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(@NonNull VideoRecordHolder holder, int position) {
        StudyLog log = this.logs.get(position);
        Date date = log.studyDate;
        holder.timeText.setText(String.format(Locale.CHINA, "课程名称　　%s", log.countentName));
        // The year is stored as an offset from 1900 and the month is zero-based, so 1900 and 1 are
        // added; fields are printed without zero padding, so a time prints as 9:5:3.
        holder.nameText.setText(String.format(Locale.CHINA, "学习时间　　%d-%d-%d %d:%d:%d", date.year + 1900, date.month + 1, date.date, date.hours, date.minutes, date.seconds));
        Glide.with(this.context).load(log.photoPath0).into(holder.thumbImage);
        Glide.with(this.context).load(log.photoPath1).into(holder.playIcon);
        // c starts at the char value 65535 to mean "no match", so a studyResult other than "0",
        // "1" or "2" leaves the label unset; studyResult must not be null, because hashCode is
        // called on it.
        char c = 65535;
        String str = log.studyResult;
        // The hash codes of "0", "1" and "2" are 48, 49 and 50, and equals confirms each case
        // after the hash matches.
        switch (str.hashCode()) {
            case 48:
                if (str.equals("0")) {
                    c = 0;
                    break;
                }
                break;
            case 49:
                if (str.equals("1")) {
                    c = 1;
                    break;
                }
                break;
            case 50:
                if (str.equals("2")) {
                    c = 2;
                    break;
                }
                break;
        }
        if (c == 0) {
            holder.scoreText.setText("未审核");
            holder.scoreText.setTextColor(Color.parseColor("#D2691E"));
            holder.scoreText.setBackgroundResource(DrawableIds.reviewPendingBackground);
        } else if (c == 1) {
            holder.scoreText.setText("通过");
            holder.scoreText.setTextColor(-16711936);
            holder.scoreText.setBackgroundResource(DrawableIds.reviewPassedBackground);
        } else if (c == 2) {
            holder.scoreText.setText("不合格");
            holder.scoreText.setTextColor(-65536);
            holder.scoreText.setBackgroundResource(DrawableIds.reviewFailedBackground);
        }
    }

    public void setLogs(List<StudyLog> logs) {
        this.logs = logs;
        notifyDataSetChanged();
    }

    /**
     * The log count comes first and done second, with "-" when done is 0: with 5 logs, done 3
     * gives "5/3" and done 0 gives "5/-".
     */
    public String formatProgress(int done) {
        return String.format(Locale.CHINA, "%d/%s", this.logs.size(), done == 0 ? "-" : String.valueOf(done));
    }
}
