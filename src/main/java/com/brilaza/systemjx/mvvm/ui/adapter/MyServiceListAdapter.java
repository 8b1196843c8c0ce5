/*
 * Lists ApplyBean service requests as item_my_service rows. bindData fills the title and time,
 * maps the request's tagName to one of three display states, and shows the pay or test button
 * based on progress. The cancel, pay and test buttons report the bound position to an optional
 * OnItemClickListener. A tap on the row opens MyServiceInfoActivity with the bound ApplyBean.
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
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.mvvm.ui.activity.MyServiceInfoActivity;
import com.edu.common.app.utils.SpanUtils;

import java.util.List;

public class MyServiceListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<ApplyBean> services;
    /**
     * Optional. Every click handler checks it for null, so it may be set at any time or never.
     */
    private OnItemClickListener itemClickListener;

    public MyServiceListAdapter(Context context, List<ApplyBean> services) {
        this.context = context;
        this.services = services;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // Follows the caller's list as it is at call time.
        return services.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only ServiceViewHolder is ever created, so this always passes.
        if(holder instanceof ServiceViewHolder){
            ((ServiceViewHolder) holder).bindData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServiceViewHolder( LayoutInflater.from(context).inflate(R.layout.item_my_service,parent,false));
    }

    class ServiceViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvDesc;
        TextView tvProgress;
        TextView tvTime;
        ImageView ivState;
        TextView tvState;
        TextView tvCancel;
        TextView tvPay;
        TextView tvTest;

        private ApplyBean applyBean;
        /**
         * Stays -1 until bindData, and the button callbacks pass this value along.
         */
        private int position = -1;

        /**
         * Resets button visibility on every call, because holders are reused across rows with
         * different progress values.
         */
        void bindData(int position){
            this.position = position;
            applyBean = services.get(position);
            // Only progress 11 shows pay, and only 14 shows test; any other value hides both
            // buttons.
            tvPay.setVisibility(applyBean.progress==11 ? View.VISIBLE : View.GONE );
            tvTest.setVisibility(applyBean.progress==14 ? View.VISIBLE : View.GONE );
            // For example, businessTypeDesc "A" and id "9" give "A：9".
            tvTitle.setText(applyBean.businessTypeDesc + "："+ applyBean.id);
            tvTime.setText("申请时间："+applyBean.createTime);
            // Several tag spellings fold into one display state; for example, "完结", "办结" and "已完结"
            // all show "已办结". The cancel button is visible only in the processing case.
            switch (applyBean.tagName){
                case "已取消":
                case "取消":
                    tvCancel.setVisibility(View.GONE);
                    ivState.setImageResource(R.drawable.ic_question_state1);
                    tvState.setText("已取消");
                    tvState.setTextColor(0xFFFF8935);
                    tvProgress.setText(new SpanUtils().append("当前进度：").setForegroundColor(0xFF666666).append(applyBean.progressDesc).setForegroundColor(Color.BLACK).create());
                    break;
                case "处理中":
                    tvCancel.setVisibility(View.VISIBLE);
                    ivState.setImageResource(R.drawable.ic_question_state2);
                    tvState.setText("处理中");
                    tvState.setTextColor(0xFF5AADFF);
                    tvProgress.setText(new SpanUtils().append("当前进度：").setForegroundColor(0xFF666666).append(applyBean.progressDesc).setForegroundColor(Color.BLACK).create());
                    break;
                case "已办结":
                case "办结":
                case "已完结":
                case "完结":
                    tvCancel.setVisibility(View.GONE);
                    ivState.setImageResource(R.drawable.ic_question_state4);
                    tvState.setText("已办结");
                    tvState.setTextColor(0xFF43CCA9);
                    // The finished state uses one color for both the label and the progress text.
                    // The other states use grey, then black.
                    tvProgress.setText(new SpanUtils().append("当前进度：").setForegroundColor(0xFFEE2323).append(applyBean.progressDesc).setForegroundColor(0xFFEE2323).create());
                    break;
            }
        }
        public ServiceViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvDesc = itemView.findViewById(R.id.tv_desc);
            tvProgress = itemView.findViewById(R.id.tv_progress);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivState = itemView.findViewById(R.id.iv_state);
            tvState = itemView.findViewById(R.id.tv_state);
            tvCancel = itemView.findViewById(R.id.tv_cancel);
            // The cancel listener passes the position recorded at the last bindData, not a live
            // adapter position.
            itemView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onCancel(v,position);
                    }
                }
            });
            tvPay =  itemView.findViewById(R.id.tv_pay);
            tvPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onPay(v,position);
                    }
                }
            });

            tvTest =  itemView.findViewById(R.id.tv_test);
            tvTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener!=null){
                        itemClickListener.onTest(v,position);
                    }
                }
            });
            // The row click reads applyBean when tapped, so it sends the entry most recently bound
            // to this holder.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, MyServiceInfoActivity.class).putExtra("data",applyBean));
                }
            });
        }
    }

    /**
     * Callbacks get the tapped view and the list index. The adapter itself never changes the list
     * in response.
     */
    public interface OnItemClickListener{
        void onCancel(View v,int position);
        void onPay(View v,int position);
        void onTest(View v,int position);
    }
}
