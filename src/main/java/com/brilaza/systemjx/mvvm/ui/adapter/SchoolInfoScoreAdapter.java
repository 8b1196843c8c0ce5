/*
 * Shows a school's score section as a mix of progress-bar rows, text rows and a footer. The row
 * kind comes from what each item is. A SchoolInfoScoreBean whose valType is "1" becomes a progress
 * row, any other bean becomes a text row, and a List of beans becomes the footer. getItemViewType
 * maps items to view types 0, 1 and 2. onCreateViewHolder inflates the matching holder, and each
 * holder's bind casts the item on the basis of that mapping. Score and text rows split long titles
 * onto two lines the same way.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.SchoolInfoScoreBean;
import com.brilaza.systemjx.mvvm.ui.widget.RoundProgressBarWidthProgress;
import com.edu.common.app.utils.SizeUtils;
import com.edu.common.app.utils.SpanUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolInfoScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Elements are SchoolInfoScoreBean or a List of them. Any other object also falls to type 2,
     * and BottomViewHolder then leaves that row unbound.
     */
    private ArrayList<Object> items;
    private Context context;

    public SchoolInfoScoreAdapter(Context context, ArrayList<Object> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only the string "1" selects the progress layout; a null valType selects the text layout.
        if (items.get(position) instanceof SchoolInfoScoreBean) {
            if ("1".equals(((SchoolInfoScoreBean) items.get(position)).valType))
                return 0;
            else
                return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ScoreViewHolder) {
            ((ScoreViewHolder) holder).bind(position);
        } else if (holder instanceof TextViewHolder) {
            ((TextViewHolder) holder).bind(position);
        } else if (holder instanceof BottomViewHolder) {
            ((BottomViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type values must match those returned by getItemViewType.
        switch (viewType) {
            case 0:
                return new ScoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_score, parent, false));
            case 1:
                return new TextViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_score_text, parent, false));
            case 2:
                return new BottomViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_score_bottom, parent, false));
            default:
                return new ScoreViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_score, parent, false));
        }
    }

    class ScoreViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        RoundProgressBarWidthProgress progressBar;

        private int position = -1;
        private SchoolInfoScoreBean scoreBean;

        public ScoreViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            progressBar = itemView.findViewById(R.id.pb_pass_rate);
            // Progress runs from 0 to 100, so a parsed value of 92 fills 92 percent of the bar.
            progressBar.setMax(100);
        }

        void bind(int position) {
            this.position = position;
            // The cast holds because only beans with valType "1" get view type 0.
            this.scoreBean = (SchoolInfoScoreBean) items.get(position);

            if (this.scoreBean.viewKey != null) {
                // 判断是否有换行
                String[] split = scoreBean.viewKey.split("\\\\n|\\|");
                // The regex splits on a literal backslash followed by n, or on a pipe. "Pass|Rate"
                // becomes "Pass" over "Rate"; any pieces after the second are dropped.
                if (split.length > 1) {
                    titleView.setText(new SpanUtils().append(split[0]).append("\n" + split[1]).create());
                } else {
                    // Without a separator, a title longer than five characters has its last five
                    // moved to a second line. "ABCDEFGH" shows as "ABC" over "DEFGH".
                    if (scoreBean.viewKey.length() > 5) {
                        titleView.setText(new SpanUtils().append(scoreBean.viewKey.substring(0, scoreBean.viewKey.length() - 5)).append("\n" + scoreBean.viewKey.substring(scoreBean.viewKey.length() - 5)).create());
                    } else {
                        titleView.setText("" + scoreBean.viewKey);
                    }
                }
            }

            // Reset first so that a recycled row with an empty or non-numeric value does not keep
            // the previous bar.
            progressBar.setProgress(0);
            if (this.scoreBean.viewVal != null && this.scoreBean.viewVal.length() > 0) {
                // Everything but digits and the decimal point is stripped before parsing, so "92%"
                // sets progress to 92 and "85.5%" to 85.
                String val = scoreBean.viewVal.replaceAll("[^0-9.]", "");
                if (val.length() > 0) {
                    progressBar.setProgress((int) Double.parseDouble(val));
                }
            }
        }
    }

    class TextViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView textView;

        private SchoolInfoScoreBean scoreBean;

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            textView = itemView.findViewById(R.id.tv_text);
        }

        void bind(int position) {
            // The cast holds because every bean whose valType is not "1" gets view type 1.
            this.scoreBean = (SchoolInfoScoreBean) items.get(position);

            if (this.scoreBean.viewKey != null) {
                // 判断是否有换行
                String[] split = scoreBean.viewKey.split("\\\\n|\\|");
                if (split.length > 1) {
                    titleView.setText(new SpanUtils().append(split[0]).append("\n" + split[1]).create());
                } else {
                    if (scoreBean.viewKey.length() > 5 ) {
                        titleView.setText(new SpanUtils().append(scoreBean.viewKey.substring(0, scoreBean.viewKey.length() - 5)).append("\n" + scoreBean.viewKey.substring(scoreBean.viewKey.length() - 5)).create());
                    } else {
                        titleView.setText("" + scoreBean.viewKey);
                    }
                }
            }

            // The text is cleared explicitly so a recycled row does not keep the value of an
            // earlier item.
            if (this.scoreBean.viewVal != null && this.scoreBean.viewVal.length() > 0) {
                textView.setText(scoreBean.viewVal);
            } else {
                textView.setText("");
            }
        }
    }

    /**
     * Footer showing up to two highlighted scores; the first goes to titleView1 in orange and the
     * second to titleView2 in blue.
     */
    class BottomViewHolder extends RecyclerView.ViewHolder {

        TextView titleView1;
        TextView titleView2;

        List<SchoolInfoScoreBean> scores;

        public BottomViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView1 = itemView.findViewById(R.id.tv_title1);
            titleView2 = itemView.findViewById(R.id.tv_title2);
        }

        /**
         * A cleared title is hidden with INVISIBLE rather than GONE, so both slots keep their
         * space and an unused one leaves a blank.
         */
        void bind(int position) {
            if (items.get(position) instanceof List) {
                this.scores = (List<SchoolInfoScoreBean>) items.get(position);
                titleView1.setVisibility(View.INVISIBLE);
                titleView2.setVisibility(View.INVISIBLE);
                // An empty list hides both titles. With one score only case 1 runs. With two or
                // more, default fills the second title and has no break, so it falls through into
                // case 1 and fills the first one too.
                switch(scores.size()) {
                    case 0:
                        break;
                    default:
                        titleView2.setVisibility(View.VISIBLE);
                        // A null value is replaced with "--" in the bean itself, so the change
                        // stays on the item in the list.
                        if (scores.get(1).viewVal == null)
                            scores.get(1).viewVal = "--";
                        SpannableStringBuilder secondTitle = new SpanUtils()
                                .append(scores.get(1).viewKey + "\n")
                                .append(scores.get(1).viewVal)
                                .setFontSize(SizeUtils.dpToPx(30f))  // 设置字体大小
                                .setForegroundColor(0xFF476AE1)  // 设置字体颜色
                                .append("分")
                                .setForegroundColor(0xFF476AE1) // 设置字体颜色
                                .create();
                        titleView2.setText(secondTitle);
                    // Reached either directly for a single score or by falling through from
                    // default.
                    case 1:
                        titleView1.setVisibility(View.VISIBLE);
                        if (scores.get(0).viewVal == null)
                            scores.get(0).viewVal = "--";
                        SpannableStringBuilder firstTitle = new SpanUtils()
                                .append(scores.get(0).viewKey + "\n")
                                .append(scores.get(0).viewVal)
                                .setFontSize(SizeUtils.dpToPx(30f))  // 设置字体大小
                                .setForegroundColor(0xFFFE8115)  // 设置字体颜色
                                .append("分")
                                .setForegroundColor(0xFFFE8115) // 设置字体颜色
                                .create();
                        titleView1.setText(firstTitle);
                }

            }
        }
    }
}
