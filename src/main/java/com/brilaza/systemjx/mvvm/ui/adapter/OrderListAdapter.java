/*
 * Lists OrderBean bills as item_order rows, showing the number, type, duration, amount, status and
 * date. The confirm button is visible only for unpaid bills (billStatus 0). For bill types "2" and
 * "3", a tap first opens a confirmation dialog, and the callback runs only if the user accepts.
 * For any other type, the tap calls the listener directly. In every path, the listener receives
 * only the bill's id.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaza.systemjx.R;
import com.brilaza.systemjx.model.entity.OrderBean;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Optional. Every confirm path checks it for null before calling it.
     */
    private OnClickListener listener;



    private Context context;
    private ArrayList<OrderBean> orders;

    /**
     * The caller's list is kept by reference, so the count and rows follow its current contents.
     */
    public OrderListAdapter(Context context, ArrayList<OrderBean> orders) {
        this.context = context;
        this.orders = orders;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }
    @Override
    public int getItemCount() {
        return orders.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof OrderViewHolder){
            ((OrderViewHolder) holder).bindData(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new OrderViewHolder(LayoutInflater.from(context).inflate(R.layout.item_order, parent,false));
    }

    /**
     * Holds the bill from the last bindData, so the button listener set in the constructor acts on
     * the bill shown now.
     */
    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView tvBillNumber;
        TextView tvBillType;
        TextView tvDuration;
        TextView tvPayAmount;
        TextView tvState;
        TextView tvDate;
        View btnOk;
        private OrderBean order;

        public OrderViewHolder(@NonNull View itemView) {
            super(itemView);
            tvBillNumber=itemView.findViewById(R.id.tv_title);
            tvBillType=itemView.findViewById(R.id.tv_type);
            tvDuration=itemView.findViewById(R.id.tv_time);
            tvPayAmount=itemView.findViewById(R.id.tv_money);
            tvState=itemView.findViewById(R.id.tv_state);
            tvDate=itemView.findViewById(R.id.tv_day);
            btnOk = itemView.findViewById(R.id.btn_ok);
            btnOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The bill type is compared with string literals, so a null billType falls
                    // through to the direct-confirm branch.
                    if(("2".equals(order.billType))){
                        // The dialog cannot be cancelled by tapping outside or pressing back, so
                        // only its two buttons close it; the negative button closes it without
                        // calling the listener.
                        new MaterialAlertDialogBuilder(context)
                            .setTitle("温馨提示")
                            .setMessage("为确保驾校正常开展经营，是否同意将报名费用的30%先划转给驾校。")
                            .setCancelable(false)
                            .setNegativeButton("取消", (dialog,which)-> dialog.dismiss())
                            .setPositiveButton("确定", (dialogInterface, i) -> confirmPartialPayment(dialogInterface, i))
                            .create()
                            .show()
                        ;
                    } else if(("3".equals(order.billType))){
                        new MaterialAlertDialogBuilder(context)
                            .setTitle("温馨提示")
                            .setMessage("是否将金额全部划转至驾校")
                            .setCancelable(false)
                            .setNegativeButton("取消", (dialog,which)-> dialog.dismiss())
                            .setPositiveButton("确定", (dialogInterface, i) -> confirmFullPayment(dialogInterface, i))
                            .create()
                            .show()
                        ;
                    }else{
                        // Types other than "2" and "3" skip the dialog and confirm at once.
                        if(listener!=null){
                            listener.onConfirm(order.id);
                        }
                    }
                }

                // Calls the listener before dismissing. confirmFullPayment does the same steps, so
                // only the dialog message tells the two flows apart.
                private void confirmPartialPayment(DialogInterface dialogInterface, int i) {
                    if(listener!=null){
                        listener.onConfirm(order.id);
                    }
                    dialogInterface.dismiss();
                }

                private void confirmFullPayment(DialogInterface dialogInterface, int i) {
                    if(listener!=null){
                        listener.onConfirm(order.id);
                    }
                    dialogInterface.dismiss();
                }
            });
        }

        /**
         * Every view is set on each call, so a reused holder carries nothing over from its
         * previous bill.
         */
        void bindData(int position){
            order = orders.get(position);
            tvBillNumber.setText("账单编号："+order.billNumber);
            tvBillType.setText("账单类型："+order.billTypeDesc);
            tvDuration.setText("培训学时(分钟)："+ order.applyDuration);
            // Types "2" and "3" hide the duration line; all other types show it.
            tvDuration.setVisibility(("2".equals(order.billType) || "3".equals(order.billType) ? View.GONE : View.VISIBLE));
            tvPayAmount.setText("支付金额(元)："+order.payAmount);
            // Status 0 counts as unpaid and any other value as paid. For example, status 1 shows
            // "已支付" and hides the confirm button.
            tvState.setText(order.billStatus==0 ? "待支付":"已支付");
            tvState.setTextColor(order.billStatus == 0 ? 0xFFFF832B : 0xFF2895FF);
            tvDate.setText(order.billDate);
            btnOk.setVisibility(order.billStatus == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Receives the id of the bill whose confirm button was accepted.
     */
    public interface OnClickListener {
        void onConfirm(String id);
    }
}
