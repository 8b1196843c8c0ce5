/*
 * Shows one numbered cell per topic, whose background marks it as unanswered, right or wrong.
 * Tapping a cell reports its adapter position to OnQuestionItemClickListener. setTopics replaces
 * the list and redraws every cell.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.DrawableIds;
import res.LayoutIds;

import com.edu.twohour.model.entity.Topic;
import com.edu.twohour.mvvm.ui.holder.PopHolder;

import java.util.List;

public class QuestionsPopAdapater extends RecyclerView.Adapter<PopHolder> {

    private List<Topic> topics;
    private OnQuestionItemClickListener itemListener;

    public QuestionsPopAdapater(List<Topic> topics) {
        this.topics = topics;
    }

    /**
     * Reads the position at tap time rather than capturing the bound position, so it follows later
     * changes; RecyclerView can return NO_POSITION (-1) while an update is pending.
     */
    private void onItemClicked(PopHolder popHolder, View v) {
        if (itemListener != null) {
            itemListener.onItemClick(popHolder.getAdapterPosition());
        }
    }

    @Override
    public void onBindViewHolder(@NonNull PopHolder holder, int position) {
        TextView textView = holder.textView;

        Topic topic = topics.get(position);
        // Right/wrong colours apply only once the topic counts as fully answered; otherwise the
        // unanswered background is used.
        if (topic.isAllAnswered()) {
            if (topic.isRight()) {
                textView.setBackgroundResource(DrawableIds.questionRight);
            } else {
                textView.setBackgroundResource(DrawableIds.questionWrong);
            }
        } else {
            textView.setBackgroundResource(DrawableIds.questionUnanswered);
        }
        // Labels are 1-based: position 0 shows "1".
        textView.setText(String.valueOf(position + 1));
        textView.setOnClickListener(v -> QuestionsPopAdapater.this.onItemClicked(holder, v));
    }

    @NonNull
    @Override
    public PopHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.questionPopItem, parent, false);
        return new PopHolder(v);
    }

    @Override
    public int getItemCount() {
        return topics.size();
    }

    /**
     * Replaces the list as given, without the answerType 3 conversion done in
     * ExamAdapter.setTopics, and redraws all cells.
     */
    public void setTopics(List<Topic> topics) {
        this.topics = topics;
        notifyDataSetChanged();
    }

    public void setItemClickListener(OnQuestionItemClickListener listener) {
        this.itemListener = listener;
    }

    public interface OnQuestionItemClickListener {
        void onItemClick(int position);
    }
}
