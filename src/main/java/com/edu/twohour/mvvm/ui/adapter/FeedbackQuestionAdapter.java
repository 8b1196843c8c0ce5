/*
 * Lists question/answer pairs where each row shows the question, and tapping the row shows or
 * hides its answer. The tap listener is attached once per holder in its constructor. bind hides
 * the answer again, so a row that was expanded and then recycled comes back collapsed.
 */
package com.edu.twohour.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import res.ViewIds;
import res.LayoutIds;

import com.edu.twohour.model.entity.FeedbackQuestions;

import java.util.ArrayList;

public class FeedbackQuestionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<FeedbackQuestions> questions;

    public FeedbackQuestionAdapter(Context context, ArrayList<FeedbackQuestions> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever creates QuestionHolder, so every holder passes this check.
        if (holder instanceof QuestionHolder) {
            ((QuestionHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        return new QuestionHolder(
                LayoutInflater.from(context).inflate(LayoutIds.feedbackQuestionItem, parent, false)
        );
    }

    /**
     * Holds the row views and the item last bound to them; an inner class, so it reads the
     * adapter's questions list directly.
     */
    class QuestionHolder extends RecyclerView.ViewHolder {

        private FeedbackQuestions currentQuestion;
        private int position = -1;

        TextView askView;
        TextView answerView;

        public QuestionHolder(@NonNull View itemView) {
            super(itemView);
            askView = itemView.findViewById(ViewIds.askText);
            answerView = itemView.findViewById(ViewIds.answerText);
            // The listener toggles between GONE and VISIBLE based on the current state, so it
            // works for whatever question is bound later.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    answerView.setVisibility(answerView.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
                }
            });
        }

        /**
         * Hiding the answer on every bind stops a recycled row from showing expanded for a
         * different question.
         */
        void bind(int position) {
            this.position = position;

            currentQuestion = questions.get(position);
            askView.setText(currentQuestion.ask);
            answerView.setText(currentQuestion.answer);
            answerView.setVisibility(View.GONE);
        }
    }
}
