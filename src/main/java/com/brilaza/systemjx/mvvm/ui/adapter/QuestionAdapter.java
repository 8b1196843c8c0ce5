/*
 * Lists question-and-answer entries as rows, each showing the question as its title. The adapter
 * holds the caller's list and context. onCreateViewHolder inflates a single row layout and
 * onBindViewHolder passes the position to the holder. The holder keeps the entry it was last bound
 * to, so tapping a row opens MyQuestionActivity with that entry in the "data" extra.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;
import com.brilaza.systemjx.mvvm.ui.activity.MyQuestionActivity;

import java.util.ArrayList;

public class QuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The list is stored as the caller passed it, so later changes to it appear only after the
     * caller notifies the adapter.
     */
    private ArrayList<QuestionAnswerBean.QuestionAnswerVoListDTO> items;
    private Context context;

    public QuestionAdapter(Context context, ArrayList<QuestionAnswerBean
            .QuestionAnswerVoListDTO> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only one holder type is ever created here, so this check always passes.
        if (holder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new QuestionViewHolder(LayoutInflater.from(context).inflate(R.layout
                .item_question_search, parent, false));
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        TextView contentView;
        private int position = -1;
        private QuestionAnswerBean.QuestionAnswerVoListDTO item;

        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the entry stored by the most recent bind; if the row is tapped before
                    // any bind, the extra is null.
                    context.startActivity(new Intent(context, MyQuestionActivity.class).putExtra("data", item));
                }
            });
        }

        void bind(int position) {
            this.position = position;
            this.item = items.get(position);
            this.titleView.setText(this.item.question);
            this.contentView.setText(this.item.answer);
            // The answer text is set, but this view is hidden on every bind, so a row only ever
            // shows its question.
            this.contentView.setVisibility(View.GONE);
        }
    }
}
