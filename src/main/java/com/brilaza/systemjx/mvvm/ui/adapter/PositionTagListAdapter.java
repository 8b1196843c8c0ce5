/*
 * Shows ProgressListBean action items as selectable labels in item_potition_tag rows. bindData
 * sets each label's text and marks it selected when studyStatus is "1". Taps on the label reach
 * TagClickListener only for those selected items, passing the item's bizId and id.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ProgressListBean;

import java.util.ArrayList;

public class PositionTagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<ProgressListBean.ItemActionDtoListDTO> tags;

    /**
     * Optional. onClick checks it for null before forwarding a tap.
     */
    private TagClickListener tagClickListener;

    public PositionTagListAdapter(Context context, ArrayList<ProgressListBean.ItemActionDtoListDTO> tags) {
        this.context = context;
        this.tags = tags;
    }

    public void setTagClickListener(TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TagViewHolder) {
            ((TagViewHolder) holder).bindData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TagViewHolder( LayoutInflater.from(context).inflate(R.layout.item_potition_tag,parent,false));
    }

    /**
     * The holder is its own click handler, so it reads the item it last bound at the moment of the
     * tap.
     */
    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvLabel;

        private ProgressListBean.ItemActionDtoListDTO item;
        /**
         * Stays -1 until bindData. onClick does not use it.
         */
        private int position = -1;
        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tvLabelName);
            // Only the label listens for clicks, not the whole row.
            tvLabel.setOnClickListener(this);
        }

        void bindData(int position){
            this.position = position;
            item = tags.get(position);
            tvLabel.setText(item.actionName);
            // The literal comes first in the comparison, so a null studyStatus simply leaves the
            // label unselected.
            tvLabel.setSelected("1".equals(item.studyStatus));
        }

        @Override
        public void onClick(View v) {
            // Labels whose studyStatus is not "1" stay visible but ignore taps.
            if(tagClickListener!=null && "1".equals(item.studyStatus)) {
                tagClickListener.onTagClick(item.bizId, item.id);
            }
        }
    }

    /**
     * Receives the tapped item's bizId and id as they are stored, without conversion.
     */
    public interface TagClickListener{
        void onTagClick(String bizId,String id);
    }
}
