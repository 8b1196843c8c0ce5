/*
 * Lists string menu entries in a RecyclerView with one highlighted entry, starting at index 0.
 * Tapping a different entry first calls the optional OnItemClickListener, then moves
 * selectedPosition and rebinds every row so the highlight follows. Tapping the entry that is
 * already highlighted does nothing.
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

import java.util.ArrayList;

public class ChangeSchoolRequestMenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<String> items;
    /**
     * Index of the highlighted entry; setSelectedPosition changes it without redrawing, so callers
     * must notify the adapter themselves.
     */
    private int selectedPosition = 0;

    public ChangeSchoolRequestMenuAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    private OnItemClickListener itemClickListener;

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ChangeSchoolRequestMenuViewHolder) {
            ((ChangeSchoolRequestMenuViewHolder) viewHolder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ChangeSchoolRequestMenuViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_school_request_menu, viewGroup, false));
    }

    /**
     * Gets the tapped view and its index; it runs before selectedPosition changes, so
     * getSelectedPosition inside the callback still returns the previous entry.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    class ChangeSchoolRequestMenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView titleView;
        private int position = -1;

        public ChangeSchoolRequestMenuViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            itemView.setOnClickListener(this);
        }

        void bind(int position) {
            this.position = position;
            titleView.setText(items.get(position));
            // Recomputed on every bind so a recycled row drops a stale highlight.
            titleView.setSelected(selectedPosition == position);
        }

        @Override
        public void onClick(View view) {
            // Repeat taps on the highlighted row are ignored, so the listener fires only when the
            // choice changes.
            if (selectedPosition != position) {
                // The listener is optional; without one the tap still moves the highlight.
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(view, position);
                }
                selectedPosition = position;
                notifyDataSetChanged();
            }
        }
    }
}
