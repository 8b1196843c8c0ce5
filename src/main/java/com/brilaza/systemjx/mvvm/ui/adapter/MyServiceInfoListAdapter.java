/*
 * Draws the operation history of an ApplyBean as a vertical timeline, one item_my_service_info row
 * per OperationVoListDTO. bindData fills a checked marker, a title and a text block with the
 * operating unit, time and optional remark. It hides the connector line on the last row so the
 * timeline ends there. Each holder also sets up a three-column image grid backed by its own
 * imageUrls list.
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
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.mvvm.ui.activity.BaseActivity;
import com.edu.common.app.utils.SpanUtils;

import java.util.ArrayList;

public class MyServiceInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used as the Context for inflating rows and for each row's nested image grid.
     */
    private BaseActivity activity;
    /**
     * Kept by reference, so the row count follows the caller's list.
     */
    private ArrayList<ApplyBean.OperationVoListDTO> items;

    public MyServiceInfoListAdapter(BaseActivity activity,ArrayList<ApplyBean.OperationVoListDTO> items) {
        this.activity = activity;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof ServiceInfoViewHolder){
            ((ServiceInfoViewHolder) holder).bindData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ServiceInfoViewHolder( LayoutInflater.from(activity).inflate(R.layout.item_my_service_info,parent,false));
    }

    class ServiceInfoViewHolder extends RecyclerView.ViewHolder{
        TextView tvTitle;
        TextView tvContent;
        ImageView ivCheck;
        ImageView ivLine;
        RecyclerView rvImages;

        private ApplyBean.OperationVoListDTO operation;
        /**
         * Stays -1 until the first bindData call.
         */
        private int position =-1;

        /**
         * Each holder owns its own list, so the image grids of different rows never share data.
         */
        private final ArrayList<String> imageUrls = new ArrayList<>();

        void bindData(int position){
            this.position = position;
            operation = items.get(position);
            // The else branch is needed because a reused holder that was once the last row must
            // show its line again.
            if(position == getItemCount()-1){
                ivLine.setVisibility(View.INVISIBLE);
            }else{
                ivLine.setVisibility(View.VISIBLE);
            }
            // The marker is shown selected but disabled, so every step looks the same and cannot
            // be toggled.
            ivCheck.setEnabled(false);
            ivCheck.setSelected(true);
            tvTitle.setText(operation.opTypeDesc);
            SpanUtils span = new SpanUtils();
            // Unit and remark lines appear only for a non-empty orgName. For example, orgName "A"
            // with an empty remark gives "操作单位：A\n操作时间：<time>", while an empty orgName gives only
            // the time line.
            if(operation.orgName!=null && operation.orgName.length()>0){
                span.append("操作单位："+operation.orgName);
                span.append("\n操作时间："+operation.createTime);
                if(operation.opRemark!=null && operation.opRemark.length()>0){
                    span.append("\n备注："+operation.opRemark);
                }
            }else{
                span.append("操作时间："+operation.createTime);
            }
            tvContent.setText(span.create());

        }
        public ServiceInfoViewHolder(@NonNull View itemView) {
            super(itemView);
            tvTitle = itemView.findViewById(R.id.tv_title);
            tvContent = itemView.findViewById(R.id.tv_content);
            ivCheck = itemView.findViewById(R.id.iv_check);
            ivLine = itemView.findViewById(R.id.iv_line);
            rvImages = itemView.findViewById(R.id.rv_img);
            // Field initializers run before this constructor body, so imageUrls already exists
            // when the grid adapter is created.
            rvImages.setLayoutManager(new GridLayoutManager(activity, 3));
            rvImages.setAdapter(new ImageListAdapter(activity,imageUrls));
        }
    }
}
