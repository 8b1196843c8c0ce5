/*
 * Shows Item entries by their text field with one highlighted row, defaulting to index 0; tapping
 * another row moves the highlight and rebinds every row. No click listener is offered, so callers
 * learn the choice by reading getSelectedPosition.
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
import com.brilaza.systemjx.model.entity.Item;

import java.util.ArrayList;

public class ChangeSchoolRequestMenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<Item> items;
    /**
     * Highlighted index; setSelectedPosition stores any value without bounds checks or a redraw.
     */
    private int selectedPosition = 0;

    public ChangeSchoolRequestMenuItemAdapter(Context context, ArrayList<Item> items) {
        this.context = context;
        this.items = items;
    }

    public int getSelectedPosition() {
        // A stored value greater than the list size is reported as 0; e.g. 7 with 5 items returns
        // 0, while 3 returns 3.
        if (selectedPosition > items.size()) {
            return 0;
        }
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ChangeSchoolRequestMenuItemViewHolder) {
            ((ChangeSchoolRequestMenuItemViewHolder) viewHolder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ChangeSchoolRequestMenuItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_school_request_menu_item, viewGroup, false));
    }

    class ChangeSchoolRequestMenuItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        private int position = -1;

        public ChangeSchoolRequestMenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            titleView.setText(items.get(position).text);
            // Recomputed on every bind so a recycled row drops a stale highlight.
            titleView.setSelected(selectedPosition == position);
        }

        @Override
        public void onClick(View view) {
            // Tapping the highlighted row changes nothing; otherwise the full rebind clears the
            // old row's highlight and marks the new one.
            if (selectedPosition != position) {
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }
}
