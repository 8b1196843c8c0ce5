/*
 * Shows one exam topic per page and keeps a parallel list of OptionAdapters, one per topic at the
 * same index, which draw that topic's options. Option taps come back through onOptionSelected. A
 * single-choice topic is reported to TurnPage at once, while an answerType 2 topic waits for its
 * submit button (onSubmitClicked). After either, the whole adapter is rebound so the answered
 * state, the right/wrong tag and the optional analysis appear. Analysis display depends on
 * showAnalysis plus two preference flags read at construction, which are written back only when
 * the unlock entry is tapped.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.service.AppPrefs;
import app.verify.AppMarketLauncher;

import logging.LogUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.edu.common.app.utils.SpanUtils;
import com.edu.twohour.model.entity.Option;
import com.edu.twohour.model.entity.Topic;
import com.edu.twohour.mvvm.ui.holder.ExamHolder;

import res.ColorIds;
import res.DrawableIds;
import res.LayoutIds;

import target.ImageTarget;

import utils.ToastUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * 两小时课堂
 * <br>
 * 试卷的题目适配器
 */
public class ExamAdapter extends RecyclerView.Adapter<ExamHolder> implements OptionAdapter.OnSelectListener {
    /**
     * When true, a wrong answer whose analysisDesc is non-empty shows that text in scoreView;
     * setShowAnalysis changes it, and it takes effect on the next bind.
     */
    private boolean showAnalysis = false;
    private Context context;
    private List<Topic> topics;
    private TurnPage turnPage;
    /**
     * Must stay the same length as topics, because onBindViewHolder fetches the adapter by page
     * position; initOptionAdapters rebuilds it whenever topics is replaced.
     */
    private List<OptionAdapter> optionAdapters;

    // 是否已经向用户展示过答案解析
    private boolean freeChance;

    // 是否显示解锁入口
    private boolean unlocked;

    /**
     * Both preference flags are read once here. The topics list is used as given, so unlike
     * setTopics this does not turn answerType 3 topics into Y/N options.
     */
    public ExamAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
        freeChance = AppPrefs.getInstance().isExamShown();
        unlocked = AppPrefs.getInstance().isExamShowMore();
        initOptionAdapters(topics);
    }

    /**
     * answerType 2 topics get a multi-choice adapter (singleChoice false) and all others a
     * single-choice one. Each gets its topic index i, which it passes back as pageIndex in
     * onOptionSelected.
     */
    private void initOptionAdapters(List<Topic> topics) {
        optionAdapters = new ArrayList<>(topics.size());
        for (int i = 0; i < topics.size(); i++) {
            Topic topic = topics.get(i);
            if (topic.answerType == 2) {
                OptionAdapter optionAdapter = new OptionAdapter(topic.options, i, false);
                optionAdapter.setSelectListener(this);
                optionAdapters.add(optionAdapter);
            } else {
                OptionAdapter optionAdapter = new OptionAdapter(topic.options, i, true);
                optionAdapter.setSelectListener(this);
                optionAdapters.add(optionAdapter);
            }
        }
    }


    /**
     * Turning every still-null option answer into false leaves no open option, so OptionAdapter
     * binds all rows as locked. The host is then told, and both adapters are refreshed so the page
     * redraws in its answered state.
     */
    private void onSubmitClicked(OptionAdapter optionAdapter, Topic topic, View view) {
        optionAdapter.markUnansweredAsFalse();
        if (turnPage != null) {
            turnPage.onTopicSelected(topic);
        }
        optionAdapter.notifyDataSetChanged();
        notifyDataSetChanged();
    }

    private void onPrevClicked(View v) {
        if (turnPage != null) {
            turnPage.onPrev();
        }
    }

    private void onNextClicked(View v) {
        if (turnPage != null) {
            turnPage.next();
        }
    }


    /**
     * Sizes the view to the bitmap. A bitmap narrower than the screen keeps its pixel size; a
     * wider one is scaled to screen width. For example, screen 1080 and bitmap 2160x1000 give
     * height 1080*1000/2160 = 500. Multiplying before dividing keeps integer precision.
     * onLoadStarted does nothing; a cleared load shows the given placeholder.
     */
    private void loadImage(ImageView imageView, String url) {
        Glide.with(imageView).asBitmap()
                .placeholder(DrawableIds.topicPlaceholder)
                .error(DrawableIds.topicError)
                .load(url)
                .into(new ImageTarget<ImageView, Bitmap>(imageView) {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {

                    }

                    @Override
                    protected void onResourceCleared(@Nullable Drawable placeholder) {
                        imageView.setImageDrawable(placeholder);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        int oriWidth = resource.getWidth();
                        int oriHeight = resource.getHeight();

                        //获取屏幕宽度
                        int screenWidth = ToastUtils.getScreenWidth(imageView.getContext());

                        ViewGroup.LayoutParams params = imageView.getLayoutParams();

                        if (oriWidth < screenWidth) {
                            params.height = oriHeight;
                            params.width = oriWidth;
                        } else {
                            int height = screenWidth * oriHeight / oriWidth;
                            params.height = height;
                            params.width = screenWidth;
                        }
                        imageView.setImageBitmap(resource);
                    }
                });
    }

    @Override
    public void onOptionSelected(int pageIndex) {
        LogUtils.debug("pageIndex->%d", pageIndex);
        Topic topic = topics.get(pageIndex);
        if (topic.answerType != 2) {
            if (turnPage != null) {
                turnPage.onTopicSelected(topic);
            }
        }
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return topics.size();
    }

    public List<Topic> getTopics() {
        return topics;
    }

    /**
     * Returns false at the first topic that is not fully answered; an empty topic list gives true.
     */
    public boolean isAllAnswered() {

        for (Topic topic : topics) {
            if (!topic.isAllAnswered()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ExamHolder holder, int position) {
        Topic topic = topics.get(position);
        String desc = String.format(Locale.CHINA, "%d、(%s)%s", position + 1,
                topic.getAnswerType(), topic.topicDesc);

        holder.titleView.setText(desc);
        LogUtils.debug("%d->%s", position, topic);

        // Only resourceType 1 shows the cover image. Other types hide it so a recycled holder does
        // not keep a previous topic's picture.
        if (1 == topic.resourceType) {
            holder.coverImage.setVisibility(View.VISIBLE);
            loadImage(holder.coverImage, topic.resourceUrl);
        } else {
            holder.coverImage.setVisibility(View.GONE);
        }

        LogUtils.debug("pos:%d\tLayoutManager:%s\tAdapter:%s", position, holder.optionList.getLayoutManager(),
                holder.optionList.getAdapter());
        if (holder.optionList.getLayoutManager() == null) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
            holder.optionList.setLayoutManager(linearLayoutManager);
        }

        OptionAdapter adapter = optionAdapters.get(position);
        holder.optionList.setAdapter(adapter);

        // Only multi-choice topics show the submit button; single-choice topics are answered by
        // the tap itself.
        if (topic.answerType == 2) {
            holder.firstButton.setVisibility(View.VISIBLE);
        } else {
            holder.firstButton.setVisibility(View.GONE);
        }

        holder.firstDivider.setVisibility(View.GONE);
        // Answered pages get a disabled button with no listener, and the tag shows whether the
        // answer was right.
        if (topic.isAllAnswered()) {
            holder.firstButton.setText("已答");
            holder.firstButton.setEnabled(false);
            holder.firstButton.setOnClickListener(null);
            holder.tagView.setVisibility(View.VISIBLE);
            if (topic.isRight()) {
                holder.tagView.setTextColor(holder.tagView.getContext().getResources().getColor(ColorIds.answerRight));
                holder.tagView.setText("回答正确");
            } else {
                holder.tagView.setTextColor(holder.tagView.getContext().getResources().getColor(ColorIds.answerWrong));
                // Letters come from the options' selected flags by index; for example, options 0
                // and 2 selected give "AC".
                String letter = adapter.getAnswerLetters();
                holder.tagView.setText(String.format(Locale.CHINA, "回答错误，正确答案是%s", letter));

                // Analysis is shown only for wrong answers when enabled and non-empty. The first
                // time (freeChance false), freeChance is flipped in memory and a cost notice
                // shows. Later binds show the unlock entry only while unlocked is true.
                if (showAnalysis && topic.analysisDesc != null && topic.analysisDesc.length() > 0) {
                    holder.scoreView.setText(topic.analysisDesc);
                    // 第一次展示解析时，提示消耗一次学习机会
                    holder.timeView.setVisibility(View.GONE);
                    ((View) holder.secondDivider.getParent()).setVisibility(View.GONE);
                    if (!freeChance) {
                        freeChance = true;
                        holder.timeView.setVisibility(View.VISIBLE);
                        holder.timeView.setText(new SpanUtils().append("消耗").append("1").setForegroundColor(0xffc9151b).append("次学习机会").create());
                    } else if (unlocked) {
                        ((View) holder.secondDivider.getParent()).setVisibility(View.VISIBLE);
                        ((View) holder.secondDivider.getParent()).setOnClickListener(new View.OnClickListener() {
                            // Clears unlocked and saves both flags to preferences, then opens the
                            // app market, hides the entry and tells the host.
                            @Override
                            public void onClick(View v) {
                                unlocked = false;
                                AppPrefs.getInstance().setExamShown(freeChance);
                                AppPrefs.getInstance().setExamShowMore(unlocked);
                                AppMarketLauncher.openAppMarket(context, "com.edu.dzxc");
                                ((View) holder.secondDivider.getParent()).setVisibility(View.GONE);
                                if (turnPage != null) {
                                    turnPage.onUnlock();
                                }
                            }
                        });
                    }
                    holder.firstDivider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // The submit lambda captures this page's OptionAdapter and Topic. Hiding the tag and
            // the unlock entry resets what a recycled holder may still show from an answered page.
            holder.firstButton.setText("提交");
            holder.firstButton.setEnabled(true);
            holder.firstButton.setOnClickListener(v -> ExamAdapter.this.onSubmitClicked(adapter, topic, v));
            holder.tagView.setVisibility(View.GONE);
            ((View) holder.secondDivider.getParent()).setVisibility(View.GONE);
        }

        // Prev/next listeners are set again on every bind and simply forward to the host if one is
        // set.
        holder.secondButton.setOnClickListener(v -> ExamAdapter.this.onPrevClicked(v));
        holder.thirdButton.setOnClickListener(v -> ExamAdapter.this.onNextClicked(v));
    }


    @NonNull
    @NotNull
    @Override
    public ExamHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(LayoutIds.examItem, parent, false);
        return new ExamHolder(v);
    }

    /**
     * answerType 3 topics get their options replaced by a fixed-size two-item list built from
     * isY()/isN(). This runs before initOptionAdapters so the new adapters hold the new lists.
     */
    public void setTopics(List<Topic> topics) {
        // 判断题转换为两个选项
        for (Topic topic : topics) {
            if (topic.answerType == 3) {
                Option optionY = Option.genY(topic.isY());
                Option optionN = Option.genN(topic.isN());
                topic.options = Arrays.asList(optionY, optionN);
            }
        }
        this.topics = topics;
        initOptionAdapters(topics);
        notifyDataSetChanged();
    }

    public void setShowAnalysis(boolean showAnalysis) {
        this.showAnalysis = showAnalysis;
    }

    public void setTurnPage(TurnPage turnPage) {
        this.turnPage = turnPage;
    }

    /**
     * Host callbacks for page navigation, answer reporting and the unlock action; every call site
     * skips them when no host is set.
     */
    public interface TurnPage {
        void onPrev();

        void onTopicSelected(Topic topic);

        void next();

        void onUnlock();
    }
}
