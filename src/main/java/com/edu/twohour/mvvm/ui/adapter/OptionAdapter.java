/*
 * Draws one topic's options as rows lettered from A and takes the user's choice. Each
 * Option.answer has three states. Null means open and clickable, true means chosen and false means
 * not chosen; any non-null value locks the row. A tap writes the state and refreshes all rows,
 * then reports the owning topic's index to OnSelectListener.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.ColorIds;
import res.LayoutIds;

import com.edu.twohour.model.entity.Option;
import com.edu.twohour.mvvm.ui.holder.OptionHolder;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 两小时课堂
 * <br>
 * 选项适配器
 */
public class OptionAdapter extends RecyclerView.Adapter<OptionHolder> {

    private List<Option> options;
    private boolean singleChoice;
    private OnSelectListener selectListener;
    /**
     * Index of the owning topic in the exam list, reported as pageIndex; it differs from the row
     * position passed to onBindViewHolder.
     */
    private int position;

    public OptionAdapter(List<Option> options, int position, boolean singleChoice) {
        this.options = options;
        this.singleChoice = singleChoice;
        this.position = position;
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    /**
     * Reads each option's selected flag, not answer, and maps index to letter: 0→A, 3→D.
     */
    public String getAnswerLetters() {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < options.size(); i++) {
            if (options.get(i).selected) {
                char c = (char) ('A' + i);
                builder.append(c);
            }
        }
        return builder.toString();
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull OptionHolder holder, int position) {
        Option option = options.get(position);

        holder.contentView.setText(option.optionDesc);
        holder.letterView.setText(String.valueOf((char) (position + 'A')));

        // A row with any recorded answer is disabled with no listener and coloured by whether it
        // was chosen.
        if (option.answer != null) {
            holder.rootLayout.setEnabled(false);
            holder.rootLayout.setOnClickListener(null);
            if (option.answer) {
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(ColorIds.optionChosen));
            } else {
                holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(ColorIds.optionNormal));
            }
        } else {
            holder.rootLayout.setBackgroundColor(holder.rootLayout.getContext().getResources().getColor(ColorIds.optionNormal));
            holder.rootLayout.setEnabled(true);
            holder.rootLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Single choice first sets every option to false, then the tapped one to true,
                    // so after one tap no option is null and every row binds as locked.
                    if (singleChoice) {
                        for (int i = 0; i < options.size(); i++) {
                            options.get(i).answer = false;
                        }
                        option.answer = true;
                        notifyDataSetChanged();
                        if (selectListener != null) {
                            selectListener.onOptionSelected(OptionAdapter.this.position);
                        }
                    } else {
                        option.answer = true;
                        notifyDataSetChanged();
                        if (selectListener != null) {
                            selectListener.onOptionSelected(OptionAdapter.this.position);
                        }
                    }
                }
            });
        }
    }

    @NonNull
    @NotNull
    @Override
    public OptionHolder onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutIds.optionItem, parent, false);
        return new OptionHolder(v);
    }

    public void setSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Closes the topic by turning every null answer into false while leaving true ones as they
     * are.
     */
    public void markUnansweredAsFalse() {
        for (Option option : options) {
            if (option.answer == null) {
                option.answer = false;
            }
        }
    }

    public interface OnSelectListener {
        void onOptionSelected(int pageIndex);
    }
}
