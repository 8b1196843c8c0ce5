/*
 * Shows each action item of a progress list as a clickable text label in a RecyclerView and
 * reports taps through one listener. The adapter keeps the list reference passed to its
 * constructor, so the caller's later changes appear after a notify call. Each holder caches the
 * item at the position it was last bound to. A tap passes that item's bizId and id to the listener
 * given to setClickListener, and does nothing while no listener is set.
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

public class TagListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Held by reference, not copied; getItemCount reads its size, so it must not be null.
     */
    private ArrayList<ProgressListBean.ItemActionDtoListDTO> items;
    public TagListAdapter(Context con, ArrayList<ProgressListBean.ItemActionDtoListDTO> datas) {
        context = con;
        items = datas;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself; the
        // parent is still passed so the layout params of item_tag apply.
        return new TagViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.item_tag, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // TagViewHolder is the only holder type onCreateViewHolder creates, so the check just
        // guards the cast.
        if (holder instanceof TagViewHolder) {
            TagViewHolder vh = (TagViewHolder) holder;
            vh.bind(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class TagViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView label;
        private int position = -1;

        private ProgressListBean.ItemActionDtoListDTO item;

        public TagViewHolder(@NonNull View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.tvLabelName);
            // The listener sits on the label, not the whole row, so only taps on the text are
            // reported.
            label.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            // The item is cached here so that onClick reports the item this holder currently
            // shows, which changes as holders are recycled.
            item = items.get(position);
            label.setText(item.actionName);
        }

        @Override
        public void onClick(View v) {
            // clickListener belongs to the enclosing adapter and stays null until setClickListener
            // is called.
            if (clickListener != null) {
                clickListener.onTagClick(item.bizId, item.id);
            }
        }
    }

    /* --- 标签点击的监听 --- */
    private TagClickListener clickListener;

    public void setClickListener(TagClickListener l) {
        clickListener = l;
    }

    public interface TagClickListener {
        /**
         * actionId receives the item's id field.
         */
        void onTagClick(String bizId, String actionId);
    }
}
