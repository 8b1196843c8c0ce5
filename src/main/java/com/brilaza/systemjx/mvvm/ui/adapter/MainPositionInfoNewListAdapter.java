/*
 * Renders a vertical timeline of progress steps. Each row shows a title with a status icon
 * appended, connector lines above and below, a check mark, and, for steps with status "1", a
 * wrapping grid of action tags. Each holder owns its own tag list and nested
 * PositionTagListAdapter, and bind refills that list from the bean's itemActionVoList. Tapping a
 * status-"1" row flips the bean's isShow flag, which shows or hides the tag grid and swaps the
 * title background. Status "2" drives the selected state of the connector lines and the check
 * mark.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexWrap;
import com.google.android.flexbox.FlexboxLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 岗位信息列表适配器
 */
public class MainPositionInfoNewListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used to inflate rows, to build each holder's flexbox layout manager and tag adapter, and to
     * load the status drawables.
     */
    private Context context;

    /**
     * Holds the caller's list itself, so the caller's changes show only after a notify call.
     */
    private ArrayList<ProgressListBean> items;

    public MainPositionInfoNewListAdapter(Context context, ArrayList<ProgressListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Only tested for non-null: row clicks toggle the tag grid only while one is set.
     */
    private PositionClickListener positionClickListener;
    /**
     * Each holder reads this once in its constructor and hands it to its tag adapter, so it must
     * be set before rows are created to reach them.
     */
    private PositionTagListAdapter.TagClickListener tagClickListener;

    public void setTagClickListener(PositionTagListAdapter.TagClickListener tagClickListener) {
        this.tagClickListener = tagClickListener;
    }

    public void setPositionClickListener(PositionClickListener positionClickListener) {
        this.positionClickListener = positionClickListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MainPositionInfoViewHolder) {
            ((MainPositionInfoViewHolder) holder).bind(position);
        }
    }

    @Override
    public @NonNull
    RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_main_position_info_new, parent, false);
        return new MainPositionInfoViewHolder(view);
    }

    /**
     * Declares no methods, so setting any instance only switches on the click toggle in the
     * holder.
     */
    public interface PositionClickListener {
    }

    class MainPositionInfoViewHolder extends RecyclerView.ViewHolder {

        //标题
        TextView titleView;

        // 内容
        TextView contentView;

        /**
         * lineTopView and lineView are the connector halves linking this row to the previous and
         * next rows.
         */
        ImageView checkIcon, lineView, lineTopView, locationIcon;

        RecyclerView buttonList;
        PositionTagListAdapter tagAdapter;

        /**
         * Shared by reference with tagAdapter; bind clears and refills it in place, then notifies
         * that adapter.
         */
        ArrayList<ProgressListBean.ItemActionDtoListDTO> actionTags = new ArrayList<>();

        /**
         * Bean of the last bound row, read by the click listener.
         */
        private ProgressListBean progressBean;

        private int position = -1;

        public MainPositionInfoViewHolder(@NonNull View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);

            checkIcon = (ImageView) view.findViewById(R.id.iv_check);
            lineView = (ImageView) view.findViewById(R.id.iv_line);
            lineTopView = (ImageView) view.findViewById(R.id.iv_line_top);
            locationIcon = (ImageView) view.findViewById(R.id.iv_location);

            buttonList = (RecyclerView) view.findViewById(R.id.rv_btn_list);
            // Row direction with wrapping lays tags left to right onto new lines; disabling
            // vertical scroll stops the nested list from scrolling inside the outer list.
            buttonList.setLayoutManager(new FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            buttonList.setAdapter(tagAdapter = new PositionTagListAdapter(context, actionTags));
            tagAdapter.setTagClickListener(tagClickListener);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // bind shows the grid again for every status-"1" row, so a toggle lasts only
                    // until the row is next bound.
                    if (positionClickListener != null &&
                            "1".equals(progressBean.studyStatus)) {
                        progressBean.isShow = !progressBean.isShow;
                        buttonList.setVisibility(progressBean.isShow ? View.VISIBLE : View.GONE);
                        titleView.setBackgroundResource(progressBean.isShow ? R.drawable.shape_position_drop_up_sel : R.drawable.shape_position_drop_down_sel);
                    }
                }
            });
        }

        void bind(int position) {
            this.position = position;

            progressBean = items.get(position);

            //线
            if (position == getItemCount() - 1) {
                lineView.setVisibility(View.INVISIBLE);
            } else {
                lineView.setVisibility(View.VISIBLE);
                lineView.setSelected("2".equals(progressBean.studyStatus));
            }
            // The first row has no top connector. Otherwise the top half follows the previous
            // row's status, so both halves of the line between rows i-1 and i are selected when
            // row i-1 is "2".
            if (position == 0) {
                lineTopView.setVisibility(View.INVISIBLE);
            } else {
                lineTopView.setVisibility(View.VISIBLE);
                lineTopView.setSelected("2".equals(items.get(position - 1).studyStatus));
            }
            // The check mark is selected only for "2" and enabled only for "1". Any other status
            // leaves it disabled and unselected.
            checkIcon.setSelected("2".equals(progressBean.studyStatus));
            checkIcon.setEnabled("1".equals(progressBean.studyStatus));

            //标题
            titleView.setBackgroundResource(R.drawable.shape_position_drop_down_normal);

            Drawable drawable;
            if ("1".equals(progressBean.studyStatus)) {
                titleView.setBackgroundResource(R.drawable.shape_position_drop_down_sel);
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_main_position2);
            } else if ("2".equals(progressBean.studyStatus)) {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_main_position1);
            } else {
                drawable = ContextCompat.getDrawable(context, R.drawable.ic_main_position3);
            }

            if (drawable != null) {
                // ImageSpan draws only within the drawable's bounds, so they are set to its
                // minimum size first.
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                // Two trailing spaces are appended, and the icon replaces the second one. For
                // "Safety" (6 characters) the text is "Safety  " and the span covers index 7 to 8,
                // leaving a one-space gap before the icon.
                SpannableString spanString = new SpannableString(progressBean.itemName + "  ");
                spanString.setSpan(new ImageSpan(drawable), progressBean.itemName.length() + 1,
                        progressBean.itemName.length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                titleView.setText(spanString);
            } else {
                // Plain title when the drawable cannot be loaded.
                titleView.setText(progressBean.itemName);
            }

            // For status "1" the background arrow points up when tags exist and down when none do.
            // The grid is made visible either way, even when empty.
            if ("1".equals(progressBean.studyStatus)) {
                // Cleared first so a recycled holder doesn't keep the previous row's tags.
                actionTags.clear();
                List<ProgressListBean.ItemActionDtoListDTO> itemActionVoList = progressBean.itemActionVoList;
                if (itemActionVoList != null && itemActionVoList.size() > 0) {
                    titleView.setBackgroundResource(R.drawable.shape_position_drop_up_sel);
                    actionTags.addAll(progressBean.itemActionVoList);
                } else titleView.setBackgroundResource(R.drawable.shape_position_drop_down_sel);
                tagAdapter.notifyDataSetChanged();
                buttonList.setVisibility(View.VISIBLE);
            } else {
                buttonList.setVisibility(View.GONE);
            }
        }
    }
}
