/*
 * Backs a RecyclerView whose row 0 is an instructions header and whose rows 1 to n are videos, so
 * the video at position p is videos[p-1]. Two header steps open an instructions screen with a key
 * and a title. A third step, visible only when every video is passed, calls hardwareReady.onReady.
 * Each video row shows a status label and a Glide cover. Tapping an open, unpassed video sends the
 * user to the hardware check unless hardwareReady reports ready; otherwise a VideoActivity intent
 * goes to hardwareReady.handleIntent. setHardwareReady must be called before the third step is
 * tapped.
 */
package com.brilaza.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.twohour.mvvm.model.entity.Video;
import com.brilaza.twohour.mvvm.ui.activity.HardwareCheckActivity;
import com.brilaza.twohour.mvvm.ui.activity.InstructionsActivity;
import com.brilaza.twohour.mvvm.ui.activity.VideoActivity;
import com.brilaza.twohour.mvvm.ui.common.HardwareReady;
import com.brilaza.twohour.mvvm.ui.holder.InstructionHolder;
import com.brilaza.twohour.mvvm.ui.holder.VideoHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import v2.ColorIds;
import v2.DrawableIds;
import v2.LayoutIds;

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Set through setHardwareReady; video taps allow for null, but the header's third step calls
     * it directly.
     */
    private HardwareReady hardwareReady;
    private List<Video> videos;
    private Context context;

    public VideoAdapter(List<Video> videos, Context context) {
        this.videos = videos;
        this.context = context;
    }

    /**
     * The view argument is unused; the key and title extras tell InstructionsActivity which notice
     * to show.
     */
    private void openVideoNotice(View view) {
        Intent intent = new Intent();
        intent.setClass(this.context, InstructionsActivity.class);
        intent.putExtra("key", "KJXZ");
        intent.putExtra("title", "视频须知");
        this.context.startActivity(intent);
    }

    /**
     * Same as openVideoNotice, but with the key and title for the user notice.
     */
    private void openUserNotice(View view) {
        Intent intent = new Intent();
        intent.setClass(this.context, InstructionsActivity.class);
        intent.putExtra("key", "YHXZ");
        intent.putExtra("title", "用户须知");
        this.context.startActivity(intent);
    }

    private void onHardwareCheckClick(View view) {
        this.hardwareReady.onReady();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 10 is the header at position 0 and type 11 is a video row; onCreateViewHolder
        // treats any type other than 11 as the header.
        return position == 0 ? 10 : 11;
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so 3 videos give a count of 4.
        return this.videos.size() + 1;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 11) {
            holder = new VideoHolder(LayoutInflater.from(this.context).inflate(LayoutIds.itemVideo, parent, false));
        } else {
            holder = new InstructionHolder(LayoutInflater.from(this.context).inflate(LayoutIds.itemInstruction, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof InstructionHolder) {
            InstructionHolder instructionHolder = (InstructionHolder) holder;
            // Listeners are set again on every bind, replacing those from any earlier binding of
            // the recycled holder.
            instructionHolder.stepOneLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    VideoAdapter.this.openVideoNotice(view);
                }
            });
            instructionHolder.stepTwoLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    VideoAdapter.this.openUserNotice(view);
                }
            });
            // getPassState returns View visibility constants directly.
            instructionHolder.stepThreeLayout.setVisibility(getPassState());
            instructionHolder.stepThreeLayout.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public final void onClick(View view) {
                    VideoAdapter.this.onHardwareCheckClick(view);
                }
            });
        }
        if (holder instanceof VideoHolder) {
            // Subtracting 1 skips the header, so position 1 binds videos[0].
            final Video video = this.videos.get(position - 1);
            VideoHolder videoHolder = (VideoHolder) holder;
            videoHolder.durationText.setText(video.title);
            // The open or locked label is set first and the passed check below overrides it, so a
            // video that is open and passed shows the finished label and color.
            if (video.isOpen()) {
                videoHolder.titleText.setText("已解锁");
                videoHolder.titleText.setBackgroundColor(this.context.getResources().getColor(ColorIds.unlocked));
            } else {
                videoHolder.titleText.setText("未观看");
                videoHolder.titleText.setBackgroundColor(this.context.getResources().getColor(ColorIds.notWatched));
            }
            // The isPass field is checked for null before isPass() reads it.
            if (video.isPass != null && video.isPass()) {
                videoHolder.titleText.setText("已学完");
                videoHolder.titleText.setBackgroundColor(this.context.getResources().getColor(ColorIds.finished));
            }
            // The cover address is built from mediaPath plus ".jpg", and the placeholder drawable
            // shows until it loads.
            Glide.with(this.context).load("http://cdn.media-host.example/app/image/video/" + video.mediaPath + ".jpg").apply(new RequestOptions().placeholder(DrawableIds.videoPlaceholder)).into(videoHolder.coverImage);
            videoHolder.container.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View v) {
                    // Only a video that is open and not yet passed reacts; taps on any other row
                    // do nothing.
                    if (video.isNotPass() && video.isOpen()) {
                        // With no callback, or one that is not ready, the user goes to the
                        // hardware check and the video is not opened.
                        if (VideoAdapter.this.hardwareReady == null || !VideoAdapter.this.hardwareReady.isReady()) {
                            Intent intent = new Intent(VideoAdapter.this.context, HardwareCheckActivity.class);
                            VideoAdapter.this.context.startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(VideoAdapter.this.context, VideoActivity.class);
                        // The whole Video is passed as the "info" extra.
                        intent.putExtra("info", video);
                        if (TextUtils.isEmpty(video.mediaPath)) {
                            // An empty mediaPath shows a toast instead of handing on the intent.
                            Toast.makeText(VideoAdapter.this.context.getApplicationContext(), "视频源不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            // The intent is handed to the callback instead of being started here,
                            // so the callback decides how the video screen is launched.
                            VideoAdapter.this.hardwareReady.handleIntent(intent);
                        }
                    }
                }
            });
        }
    }

    // Visibility for the third step: GONE while any video is unfinished, otherwise VISIBLE
    public int getPassState() {
        // A null or empty list yields 0. For [passed, unpassed], the loop stops at the second
        // entry and returns 8.
        List<Video> list = this.videos;
        if (list != null) {
            for (Video video : list) {
                if (!video.isPass()) {
                    return 8;
                }
            }
            return 0;
        }
        return 0;
    }

    /**
     * Does not rebind rows; the new callback is read at the next tap.
     */
    public void setHardwareReady(HardwareReady hardwareReady) {
        this.hardwareReady = hardwareReady;
    }

    /**
     * Rebinds every row, including the header, whose third-step visibility depends on the new
     * list.
     */
    public void setVideos(List<Video> videos) {
        this.videos = videos;
        notifyDataSetChanged();
    }

    public interface VideoItemType {
    }
}
