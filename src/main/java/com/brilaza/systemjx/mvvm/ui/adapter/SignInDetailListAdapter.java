/*
 * Lists sign-in records, one row each. A row shows the subject, study time, sign-in and sign-out
 * times, status and an optional plate number. An editable flag decides whether rows that have no
 * sign-out time show a sign-out button. Pressing that button passes the row's record id to the
 * registered OnClickListener.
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
import com.brilaza.systemjx.model.entity.SignDetailsBean;

import java.util.ArrayList;

public class SignInDetailListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SignDetailsBean> items;
    private Context context;
    /**
     * Read only during bind, so a change shows only on rows bound after it; the caller has to
     * notify the adapter to refresh rows already on screen.
     */
    private boolean editable = false;

    private OnClickListener listener;

    public SignInDetailListAdapter(Context context, ArrayList<SignDetailsBean> items) {
        this.context = context;
        this.items = items;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SignInDetailViewHolder) {
            ((SignInDetailViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SignInDetailViewHolder(LayoutInflater.from(context).inflate(R.layout.item_sign_in_detail, parent, false));
    }

    class SignInDetailViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView stateView;
        TextView signInTimeView;
        TextView signOutTimeView;
        TextView timeView;
        TextView carNumberView;
        TextView signOutButton;

        private SignDetailsBean detail;

        public SignInDetailViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            stateView = itemView.findViewById(R.id.tv_state);
            signInTimeView = itemView.findViewById(R.id.tv_sign_in_time);
            signOutTimeView = itemView.findViewById(R.id.tv_sign_out_time);
            timeView = itemView.findViewById(R.id.tv_time);
            carNumberView = itemView.findViewById(R.id.tv_car_number);
            signOutButton = itemView.findViewById(R.id.btn_sign_out);
            // The listener is attached to the button only; tapping the rest of the row does
            // nothing.
            signOutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // detail is the record from the most recent bind; since the button stays
                    // hidden until bind makes it visible, a press always has a bound record.
                    if (listener != null) listener.onItemClick(detail.id);
                }
            });
        }

        void bind(int position) {
            this.detail = items.get(position);
            // Prefixing with an empty string makes a null subject show as "null" instead of the
            // whole value going to setText.
            this.titleView.setText("" + detail.subject);
            this.timeView.setText("学习时长：" + detail.period + "分钟");
            if (detail.signInTime == null || detail.signInTime.isEmpty()) {
                this.signInTimeView.setText("签到时间：--");
            } else {
                this.signInTimeView.setText("签到时间：" + detail.signInTime);
            }
            // Hidden first so a recycled row does not keep a button that was shown for an earlier
            // record.
            this.signOutButton.setVisibility(View.GONE);
            if (detail.signOutTime == null || detail.signOutTime.isEmpty()) {
                this.signOutTimeView.setText("签退时间：--");
                // The button appears only when the record has no sign-out time and the adapter is
                // editable.
                if (editable) this.signOutButton.setVisibility(View.VISIBLE);
            } else {
                this.signOutTimeView.setText("签退时间：" + detail.signOutTime);
            }
            this.stateView.setText("当前状态：" + detail.status);
            // An empty plate number hides the view entirely instead of leaving a blank line.
            if (detail.plateNumber == null || detail.plateNumber.isEmpty()) {
                this.carNumberView.setVisibility(View.GONE);
            } else {
                this.carNumberView.setVisibility(View.VISIBLE);
                this.carNumberView.setText(detail.plateNumber);
            }
        }
    }

    public interface OnClickListener {
        void onItemClick(String id);
    }
}
