/*
 * Lists rating items, each with a satisfied and a not-satisfied radio button, and writes the
 * choice back into the bean's mark field as 1 or 0. Each holder keeps the bound bean in score. The
 * check listeners write into it, and bind reads mark back to restore the buttons when a row is
 * shown or recycled.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.MarkScoreBean;

import java.util.ArrayList;

/**
 * 打分列表适配器
 */
public class MarkScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<MarkScoreBean> items;

    public MarkScoreAdapter(Context context, ArrayList<MarkScoreBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MarkScoreViewHolder) {
            ((MarkScoreViewHolder) holder).bind(position);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MarkScoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_mark_score, parent, false));
    }

    class MarkScoreViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;

        RadioButton satisfiedButton, notSatisfiedButton;


        /**
         * The bean currently shown, which both check listeners write into.
         */
        private MarkScoreBean score;

        private int position = -1;

        public MarkScoreViewHolder(@NonNull View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);

            satisfiedButton = (RadioButton) view.findViewById(R.id.rb_satisfied);
            notSatisfiedButton = (RadioButton) view.findViewById(R.id.rb_not_satisfied);

            satisfiedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Only reacts to becoming checked, so the other button being unchecked never
                    // changes mark.
                    if (b) {
                        score.mark = 1;
                    }
                }
            });
            notSatisfiedButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        score.mark = 0;
                    }
                }
            });
        }

        void bind(int position) {
            this.position = position;

            score = items.get(position);

            // Numbering starts at 1: position 0 with itemDesc "Service" shows "1、Service".
            titleView.setText((position + 1) + "、" + score.itemDesc);

            // 1 and 0 check a button; any other mark clears both.
            if (score.mark == 1) {
                // setChecked fires the listener, which writes the same mark back. score is
                // assigned above first so that write lands on this row's bean, not the previous
                // one's.
                satisfiedButton.setChecked(true);
            } else if (score.mark == 0) {
                notSatisfiedButton.setChecked(true);
            } else {
                satisfiedButton.setChecked(false);
                notSatisfiedButton.setChecked(false);
            }
        }
    }
}
