/*
 * Shows a list of SchoolBean rows with logo, name, address, a distance from the device and an
 * optional phone button, and lets the user check one row. Each SchoolViewHolder reads its row from
 * the shared schools list in bind, measures a straight-line distance from the app-wide location in
 * MyTinkerApp, and writes it back into the bean so later binds and clicks reuse it. The selection
 * is a single adapter-level index: tapping the check area records it and rebinds every row.
 * Tapping a row opens MapSchoolActivity with the bean, but only once its distance is positive.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.ui.activity.MapSchoolActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChooseExamAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SchoolBean> schools;
    /**
     * Index of the checked row; -1 matches no bound position, so nothing starts selected.
     */
    private int selectedPosition = -1;
    /**
     * Read only in bind, so a change shows once rows are rebound.
     */
    private boolean checkVisible = true;

    /**
     * The list is held as given, so items the caller adds or removes appear after a notify call.
     */
    public ChooseExamAdapter(Context context, ArrayList<SchoolBean> schools) {
        this.context = context;
        this.schools = schools;
    }

    public void setCheckVisible(boolean checkVisible) {
        this.checkVisible = checkVisible;
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof SchoolViewHolder) {
            ((SchoolViewHolder)holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SchoolViewHolder(LayoutInflater.from(context).inflate(R.layout.item_choose_exam, parent, false));
    }

    class SchoolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SchoolBean school;
        /**
         * Adapter position from the last bind, used by the check-area click to record which row
         * was chosen.
         */
        private int position = -1;
        TextView titleView, distanceView, addressView, phoneView;
        ImageView logoView, checkView;

        public SchoolViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tv_title);
            distanceView = itemView.findViewById(R.id.tv_distance);
            addressView = itemView.findViewById(R.id.tv_address);
            logoView = itemView.findViewById(R.id.iv_img);
            checkView = itemView.findViewById(R.id.iv_check);
            phoneView = itemView.findViewById(R.id.tv_phone);
            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the bean set by the most recent bind of this holder.
                    callPhone(school.phone);
                }
            });

            itemView.setOnClickListener(this);
            ((View)checkView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener sits on the check icon's parent so the whole surrounding area
                    // toggles. Rebinding every row clears the previously checked one, because bind
                    // compares each position with selectedPosition.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });
        }

        public void callPhone(String phone){
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            Uri data = Uri.parse("tel:" + phone);
            intent.setData(data);
            // With no app able to dial, resolveActivity returns null and the tap does nothing
            // instead of startActivity throwing.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }

        void bind(int position) {
            this.position = position;
            this.school = schools.get(position);
            Glide.with(context).load(this.school.logoUrl).placeholder(R.drawable.ic_main_default_bg).into(logoView);
            titleView.setText(this.school.orgName);
            // only compute the distance once a real location fix is available
            if (!"4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) && MyTinkerApp.getInstance().latitude > 0 && this.school.latitude != 0 && this.school.longitude != 0) {
                // The metre value is truncated to int, e.g. 2500.7 becomes 2500. It is stored on
                // the bean, so when the location check later fails, the earlier distance still
                // shows.
                this.school.distance = (int)AMapUtils.calculateLineDistance(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude), new LatLng(this.school.latitude, this.school.longitude));
            }
            distanceView.setVisibility(View.VISIBLE);
            // Above 1000 m, whole kilometres come from integer division, e.g. 2500 gives 2 and
            // 1999 gives 1; 1 to 1000 m shows 1 km; zero or less hides the label but keeps its
            // space.
            if (this.school.distance > 1000) {
                distanceView.setText("距您" + (this.school.distance / 1000) + "公里");
            } else if (this.school.distance > 0) {
                distanceView.setText("距您1公里");
            } else {
                distanceView.setVisibility(View.INVISIBLE);
            }
            addressView.setText(this.school.address);
            // GONE drops the icon from layout so it takes no room when selection is switched off.
            checkView.setVisibility(checkVisible ? View.VISIBLE : View.GONE);
            checkView.setSelected(selectedPosition == position);
            // A null or empty phone hides the button so callPhone is never reached for that row.
            phoneView.setVisibility(this.school.phone == null || this.school.phone.length() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            // A positive distance is required, so the map screen opens only for rows that have
            // one.
            if (this.school.distance > 0) {
                context.startActivity(new Intent(context, MapSchoolActivity.class).putExtra("data", this.school));
            }
        }
    }
}
