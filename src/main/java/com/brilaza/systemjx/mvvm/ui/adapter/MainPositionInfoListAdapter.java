/*
 * Shows a vertical list of ProgressListBean steps, each with a title, remark, check icon,
 * connector line and a wrapping row of action tags. Appearance follows the string studyStatus: "2"
 * marks the check and line as selected and colours the remark, "1" enables the check and shows the
 * step's actions. Each holder owns a TagListAdapter over its own actions list, refilled in bind.
 * The tag click listener is passed to each nested adapter when a holder is created, so it has to
 * be set before the list lays out its rows.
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
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;

public class MainPositionInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<ProgressListBean> items;

    /**
     * Copied into each TagListAdapter in the holder constructor; holders created earlier keep the
     * old value.
     */
    private TagListAdapter.TagClickListener tagClickListener;

    public MainPositionInfoListAdapter(Context context, ArrayList<ProgressListBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setTagClickListener(TagListAdapter.TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public int getItemCount() {
        return items.size();
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProgressViewHolder) {
            ((ProgressViewHolder)holder).bind(position);
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ProgressViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_position_info, parent, false));
    }

    class ProgressViewHolder extends RecyclerView.ViewHolder {
        private ProgressListBean item;
        private int position = -1;
        TextView titleView, contentView;
        ImageView checkView, lineView, locationView;
        RecyclerView buttonList;
        TagListAdapter tagAdapter;
        /**
         * Owned by this holder and shared by reference with its TagListAdapter, so clearing and
         * refilling it changes what the tags show.
         */
        ArrayList<ProgressListBean.ItemActionDtoListDTO> actions = new ArrayList<>();

        public ProgressViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            contentView = itemView.findViewById(R.id.tv_content);
            checkView = itemView.findViewById(R.id.iv_check);
            lineView = itemView.findViewById(R.id.iv_line);
            locationView = itemView.findViewById(R.id.iv_location);
            buttonList = itemView.findViewById(R.id.rv_btn_list);
            // Tags flow left to right and wrap; vertical scrolling is turned off so the nested
            // list does not scroll inside the outer one.
            buttonList.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            buttonList.setAdapter(tagAdapter = new TagListAdapter(context, actions));
            tagAdapter.setClickListener(tagClickListener);
        }

        void bind(int position) {
            this.position = position;
            this.item = items.get(position);
            // The last step has no following step to connect to, so its line is hidden.
            if (position == getItemCount() - 1) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(View.VISIBLE);
                // The line is selected only for status "2" steps.
                lineView.setSelected("2".equals(this.item.studyStatus));
            }

            // Hidden first so a recycled holder never keeps tags from an earlier row.
            buttonList.setVisibility(View.GONE);
            if ("1".equals(this.item.studyStatus)) {
                // Actions are refreshed only for status "1"; other statuses leave the list stale
                // but hidden.
                actions.clear();
                if (this.item.itemActionVoList != null && this.item.itemActionVoList.size() > 0) {
                    actions.addAll(this.item.itemActionVoList);
                    buttonList.setVisibility(View.VISIBLE);
                    tagAdapter.notifyDataSetChanged();
                }
            }
            // Status "2" gets one ARGB colour and every other status a second.
            contentView.setTextColor("2".equals(this.item.studyStatus) ? 0xFF1994FF : 0xFF555555);
            checkView.setSelected("2".equals(this.item.studyStatus));
            // Only status "1" steps have an enabled check; status "2" has it selected instead.
            checkView.setEnabled("1".equals(this.item.studyStatus));
            titleView.setText(this.item.itemName);
            contentView.setText(this.item.resultRemark);
        }
    }
}
