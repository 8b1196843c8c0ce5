/*
 * Shows QuestionBean entries as item_my_question rows and opens MyQuestionInfoActivity with the
 * tapped entry. onCreateViewHolder inflates a row, and QuestionViewHolder finds its views once.
 * onBindViewHolder then passes the position to bindData, which reads the shared questions list and
 * styles the row by the entry's tagName. The holder stores the entry it last bound, so its single
 * click listener sends whichever question the reused row currently shows.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.mvvm.ui.activity.MyQuestionInfoActivity;
import com.edu.common.app.utils.SpanUtils;

import java.util.List;

public class MyQuestionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so later changes to it appear only after the caller
     * notifies the adapter.
     */
    private Context context;
    private List<QuestionBean> questions;

    public MyQuestionListAdapter(Context context, List<QuestionBean> questions) {
        this.context = context;
        this.questions = questions;
    }

    @Override
    public int getItemCount() {
        // Read at call time, so the count always follows the current size of the caller's list.
        return questions.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onCreateViewHolder only ever returns QuestionViewHolder, so this check passes for every
        // row.
        if(holder instanceof QuestionViewHolder){
            ((QuestionViewHolder) holder).bindData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's size parameters apply.
        return new QuestionViewHolder( LayoutInflater.from(context).inflate(R.layout.item_my_question,parent,false));
    }

    class QuestionViewHolder extends RecyclerView.ViewHolder{
        View llOrder;
        TextView tvOrder;
        TextView tvDesc;
        TextView tvProgress;
        TextView tvTime;
        ImageView ivState;
        TextView tvState;

        private QuestionBean question;
        /**
         * Stays -1 until the first bindData call.
         */
        private int position=-1;

        /**
         * Overwrites every text field on each call, because RecyclerView reuses holders for
         * different positions.
         */
        void bindData(int position){
            this.position = position;
            question = questions.get(position);
            // For example, issueTypeDesc "A" and issueCode "7" give the title "A：7" (with a
            // full-width colon).
            tvOrder.setText(question.issueTypeDesc + "："+question.issueCode);
            // Built as styled text so the description can be colored black apart from its label.
            tvDesc.setText(new SpanUtils().append("描述：").append(question.issueDesc).setForegroundColor(Color.BLACK).create());
            tvTime.setText("申请时间："+question.createTime);
            // Each of the three matched tags sets the same group of views: background, title
            // color, state icon, state text and color, and progress line.
            switch (question.tagName){
                case "待受理":
                    llOrder.setBackgroundResource(R.drawable.shape_question_state_bg1);
                    tvOrder.setTextColor(0xFFFF832B);
                    ivState.setImageResource(R.drawable.ic_question_state1);
                    tvState.setText("待受理");
                    tvState.setTextColor(0xFFFF8935);
                    tvProgress.setText(new SpanUtils().append("进度：").setForegroundColor(0xFF666666).append(question.progressDesc).setForegroundColor(Color.BLACK).create());
                    break;
                case "处理中":
                    llOrder.setBackgroundResource(R.drawable.shape_question_state_bg2);
                    tvOrder.setTextColor(0xFF33A0FF);
                    ivState.setImageResource(R.drawable.ic_question_state2);
                    tvState.setText("处理中");
                    tvState.setTextColor(0xFF5AADFF);
                    tvProgress.setText(new SpanUtils().append("进度：").setForegroundColor(0xFF666666).append(question.progressDesc).setForegroundColor(Color.BLACK).create());
                    break;
                case "已关闭":
                    llOrder.setBackgroundResource(R.drawable.shape_question_state_bg3);
                    tvOrder.setTextColor(0xFF666666);
                    ivState.setImageResource(R.drawable.ic_question_state3);
                    tvState.setText("已关闭");
                    tvState.setTextColor(0xFF999999);
                    // In the closed case, the label and the progress text share one color. The
                    // other two cases use grey for the label and black for the text.
                    tvProgress.setText(new SpanUtils().append("进度：").setForegroundColor(0xFFEE2323).append(question.progressDesc).setForegroundColor(0xFFEE2323).create());
                    break;
            }
        }
        /**
         * Views are looked up once per holder, not on every bind.
         */
        public QuestionViewHolder(@NonNull View itemView) {
            super(itemView);
            llOrder = itemView.findViewById(R.id.ll_order);
            tvOrder = itemView.findViewById(R.id.tv_order);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivState = itemView.findViewById(R.id.iv_state);
            tvState = itemView.findViewById(R.id.tv_state);
            // The listener reads the question field when the row is clicked, so it uses the most
            // recent bind, not the one at construction.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is passed under the key "data", so the receiving screen must read
                    // that same key.
                    context.startActivity(new Intent(context,MyQuestionInfoActivity.class).putExtra("data",question));
                }
            });
        }
    }
}
