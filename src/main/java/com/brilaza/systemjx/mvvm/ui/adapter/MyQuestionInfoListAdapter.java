/*
 * Renders the entries of a question thread: avatar, sender label, message, time and a three-column
 * grid of attachment images. Each holder owns a path list that it passes once to a nested
 * ImageListAdapter. bind refills that list from each attachment's resourceUrl and notifies the
 * nested adapter, so the grid always shows the current row's images.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.mvvm.ui.activity.BaseActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * 意见列表适配器
 */
public class MyQuestionInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Serves as the context for inflation, Glide loads and the nested grids.
     */
    private BaseActivity activity;

    private ArrayList<QuestionBean.OperationsDTO> operations;

    public MyQuestionInfoListAdapter(BaseActivity activity, ArrayList<QuestionBean.OperationsDTO> operations) {
        this.activity = activity;
        this.operations = operations;
    }

    @Override
    public int getItemCount() {
        return operations.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MyQuestionInfoViewHolder) {
            ((MyQuestionInfoViewHolder) holder).bind(position);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyQuestionInfoViewHolder(LayoutInflater.from(activity).inflate(R.layout.item_my_question_info, parent, false));
    }

    class MyQuestionInfoViewHolder extends RecyclerView.ViewHolder {

        ImageView headView;
        TextView titleView, contentView, timeView;

        RecyclerView imageList;

        /**
         * Final and handed to ImageListAdapter in the constructor, so it must be changed in place,
         * never replaced.
         */
        private final ArrayList<String> imagePaths = new ArrayList<>();

        private QuestionBean.OperationsDTO operation;

        public MyQuestionInfoViewHolder(@NonNull View view) {
            super(view);
            headView = (ImageView) view.findViewById(R.id.iv_head);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
            timeView = (TextView) view.findViewById(R.id.tv_time);

            imageList = (RecyclerView) view.findViewById(R.id.rv_img);
            imageList.setLayoutManager(new GridLayoutManager(activity, 3));
            //适配器
            imageList.setAdapter(new ImageListAdapter(activity, imagePaths));
        }

        void bind(int position) {
            operation = operations.get(position);

            //头像
            Glide.with(activity).load(operation.senderHeadUrl)
                    .placeholder(R.mipmap.ic_launcher)
                    .into(headView);

            //标题
            if (operation.orgTypeDesc != null && operation.orgTypeDesc.length() > 0) {
                // Prefers orgTypeDesc and falls back to senderName when it is null or empty,
                // appending a full-width colon in both cases.
                titleView.setText(operation.orgTypeDesc + "：");
            } else {
                titleView.setText(operation.senderName + "：");
            }
            //内容
            contentView.setText(operation.message);
            //时间
            timeView.setText(operation.sendTime);

            //图片
            imagePaths.clear();
            // The list was cleared just above so recycled holders drop old images. Null or empty
            // attachments leave the grid empty.
            if (operation.attachments != null && operation.attachments.size() > 0) {
                for (QuestionBean.ResolveAttachmentsDTO attachment : operation.attachments) {
                    imagePaths.add(attachment.resourceUrl);
                }
            }
            // Notifies the nested adapter so the grid redraws from the refilled list.
            imageList.getAdapter().notifyDataSetChanged();
        }
    }
}
