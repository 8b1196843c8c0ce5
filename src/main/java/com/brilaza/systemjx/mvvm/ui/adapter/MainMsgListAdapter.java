/*
 * Lists BizInfoBean messages with organisation logo, cover image, publisher name, start time and
 * title. Each MsgViewHolder keeps the bean from its last bind, and a row tap passes that bean's id
 * to the listener set through setOnItemClickListener. Without a listener, taps do nothing.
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
import com.brilaza.systemjx.model.entity.BizInfoBean;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class MainMsgListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<BizInfoBean> messages;

    /**
     * Optional; read at click time, so it can be set or replaced after rows are bound.
     */
    private OnClickListener itemClickListener;

    public MainMsgListAdapter(Context context, ArrayList<BizInfoBean> messages) {
        this.context = context;
        this.messages = messages;
    }

    public void setOnItemClickListener(OnClickListener listener) {
        itemClickListener = listener;
    }

    public int getItemCount() {
        return messages.size();
    }

    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof MsgViewHolder) {
            ((MsgViewHolder)holder).bind(position);
        }
    }

    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MsgViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_msg, parent, false));
    }

    class MsgViewHolder extends RecyclerView.ViewHolder {
        private BizInfoBean message;
        private int position = -1;
        TextView titleView, timeView, contentView;
        ImageView logoView, coverView;

        public MsgViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            logoView = itemView.findViewById(R.id.iv_img);
            coverView = itemView.findViewById(R.id.iv_img2);

            // The lambda calls handleClick, which reads message at tap time, so the id always
            // belongs to the most recently bound row.
            itemView.setOnClickListener(view -> handleClick(view));
        }

        private void handleClick(View view) {
            if (itemClickListener != null) {
                // Only the message id is passed; callers look up the rest themselves.
                itemClickListener.onItemClick(message.id);
            }
        }

        void bind(int position) {
            this.position = position;
            this.message = messages.get(position);
            // Each image falls back to its own placeholder while loading or when the path fails.
            Glide.with(context).load(message.getOrgLogo()).placeholder(R.drawable.ic_main_default_bg).into(logoView);
            Glide.with(context).load(message.getCoverPath()).placeholder(R.drawable.ic_main_msg_bg).into(coverView);
            titleView.setText(message.publishOrgName);
            timeView.setText(message.startTime);
            contentView.setText(message.title);
        }
    }

    /**
     * Callback for row taps, receiving the id of the tapped message.
     */
    public interface OnClickListener {
        void onItemClick(String msgId);
    }
}
