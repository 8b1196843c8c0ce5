/*
 * Single-choice list of steps. Each row shows a name, a status tag and a select icon marking the
 * row at selectedPosition. Clicking a row first reports its position to the listener, then marks
 * that row as selected and rebinds every row. setSelectedPosition does the same from outside. The
 * status tag is visible in its selected style for "1", visible unselected for "2", and hidden for
 * anything else.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ProgressListBean;

import java.util.ArrayList;

/**
 * 岗位列表适配器
 */
public class MainPositionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private ArrayList<ProgressListBean> items;

    public MainPositionListAdapter(Context context, ArrayList<ProgressListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * -1 means no row is selected, because row positions start at 0.
     */
    private int selectedPosition = -1;

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        // A full rebind is needed so the previously selected row clears its icon.
        notifyDataSetChanged();
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainPositionViewHolder) {
            ((MainPositionViewHolder) holder).bind(position);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_position, parent, false);
        return new MainPositionViewHolder(view);
    }

    class MainPositionViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        //标题
        TextView titleView;
        //标识
        TextView tagView;
        ImageView selectIcon;

        /**
         * Cached by bind and used by onClick to report the row.
         */
        private int position = -1;
        private ProgressListBean item;

        public MainPositionViewHolder(@NonNull View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tvTitle);
            tagView = (TextView) view.findViewById(R.id.tvTag);
            selectIcon = (ImageView) view.findViewById(R.id.iv_select);
            view.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            item = items.get(position);

            //标题
            titleView.setText(item.itemName);

            //标识
            tagView.setText(item.studyStatusDesc);
            // For example, "1" shows the tag in its selected style, "2" shows it unselected, and
            // "0" hides it.
            if ("2".equals(item.studyStatus)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setSelected(false);
            } else if ("1".equals(item.studyStatus)) {
                tagView.setVisibility(View.VISIBLE);
                tagView.setSelected(true);
            } else {
                tagView.setVisibility(View.GONE);
                tagView.setSelected(false);
            }


            // INVISIBLE rather than GONE keeps the icon's layout space on rows that are not
            // selected.
            if (selectedPosition == position) {
                selectIcon.setVisibility(View.VISIBLE);
                titleView.setSelected(true);
            } else {
                selectIcon.setVisibility(View.INVISIBLE);
                titleView.setSelected(false);
            }
        }

        @Override
        public void onClick(View view) {
            // The listener runs before the selection changes, so during the callback
            // selectedPosition still holds the previous value.
            if (itemClickListener != null) {
                itemClickListener.onItemClick(view, position);
            }

            //选中
            selectedPosition = position;
            // Rebinds all rows so exactly one shows the select icon.
            notifyDataSetChanged();
        }
    }

    /**
     * Receives the clicked row view and its adapter position.
     */
    public interface OnItemClickListener {
        public void onItemClick(View itemView, int position);
    }
}
