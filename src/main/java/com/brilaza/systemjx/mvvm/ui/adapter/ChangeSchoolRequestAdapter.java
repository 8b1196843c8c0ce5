/*
 * Binds a RecyclerView list of SchoolBean rows showing logo, name, address, rating, phone and a
 * distance from the app's stored location computed with AMap, plus an optional check mark for
 * single selection. All holders share the adapter's selectedPosition; tapping a row's check area
 * records that row and rebinds the whole list so only it appears selected. Each holder keeps the
 * school and position from its last bind, and its click handlers read them to dial the phone, open
 * the map screen or open the school details screen.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.brilaza.systemjx.R;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.mvvm.ui.activity.MapSchoolActivity;
import com.brilaza.systemjx.mvvm.ui.activity.SchoolInfoActivity;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ChangeSchoolRequestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<SchoolBean> schools;

    /**
     * -1 means no row is chosen; otherwise an index into schools, set by a check-area tap and read
     * through getSelectedPosition.
     */
    private int selectedPosition = -1;
    /**
     * Read only in bind, so setShowCheck takes effect on the next rebind; it does not notify by
     * itself.
     */
    private boolean showCheck = true;

    public ChangeSchoolRequestAdapter(Context context, ArrayList<SchoolBean> schools) {
        this.context = context;
        this.schools = schools;
    }

    @Override
    public int getItemCount() {
        return schools.size();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setShowCheck(boolean showCheck) {
        this.showCheck = showCheck;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof ChangeSchoolRequestViewHolder) {
            ((ChangeSchoolRequestViewHolder) viewHolder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        return new ChangeSchoolRequestViewHolder(LayoutInflater.from(context).inflate(R.layout.item_change_school_request, viewGroup, false));
    }

    class ChangeSchoolRequestViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView distanceView;
        RatingBar ratingBar;
        TextView scoreView;
        TextView addressView;
        ImageView logoView;
        ImageView checkView;
        TextView phoneView;

        /**
         * Replaced on every bind; the phone, distance and row click handlers all read it, so it
         * always refers to the row currently displayed.
         */
        private SchoolBean school;

        /**
         * Adapter position captured in bind, used as the new selection when the check area is
         * tapped.
         */
        private int position = -1;

        public ChangeSchoolRequestViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            distanceView = itemView.findViewById(R.id.tv_distance);
            ratingBar = itemView.findViewById(R.id.ratingBar);
            scoreView = itemView.findViewById(R.id.tv_score);
            addressView = itemView.findViewById(R.id.tv_address);
            logoView = itemView.findViewById(R.id.iv_img);
            checkView = itemView.findViewById(R.id.iv_check);
            phoneView = itemView.findViewById(R.id.tv_phone);

            phoneView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialPhone(school.phone);
                }
            });

            distanceView.setOnClickListener(this::openMap);

            ((View) checkView.getParent()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener sits on the check mark's parent, so the whole area around it
                    // selects; notifyDataSetChanged rebinds every row so the previous selection
                    // loses its mark.
                    selectedPosition = position;
                    notifyDataSetChanged();
                }
            });

            itemView.setOnClickListener(this::openSchoolInfo);
        }

        private void openMap(View view) {
            // Rows whose distance is 0 or less have a hidden label and ignore the tap.
            if (school.distance > 0) {
                context.startActivity(new Intent(context, MapSchoolActivity.class)
                        .putExtra("data", school));
            }
        }

        private void openSchoolInfo(View view) {
            context.startActivity(new Intent(context, SchoolInfoActivity.class)
                    .putExtra("id", school.id));
        }

        public void dialPhone(String number) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
            phoneIntent.setData(Uri.parse("tel:" + number));
            try {
                context.startActivity(phoneIntent);
            } catch (ActivityNotFoundException e) {
                // 设备上没有可用的拨号应用
            }
        }

        void bind(int position) {
            this.position = position;

            school = schools.get(position);
            // The placeholder shows while Glide loads and stays if the logo URL yields nothing.
            Glide.with(context).load(school.logoUrl).placeholder(R.drawable.ic_main_default_bg).into(logoView);
            titleView.setText(school.orgName);

            //计算和高校的距离，排除 Double.MIN_VALUE（4.9E-324）这一无效纬度
            if (!"4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) && MyTinkerApp.getInstance().latitude > 0.0
                    && school.latitude != 0.0 && school.longitude != 0.0) {
                LatLng startPoint = new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude);
                LatLng endPoint = new LatLng(school.latitude, school.longitude);
                // Straight-line distance in metres, truncated by the int cast and written back
                // into the bean, so it persists for later binds even when the location check above
                // fails.
                school.distance = (int) AMapUtils.calculateLineDistance(startPoint, endPoint);
            }

            distanceView.setVisibility(View.VISIBLE);
            // Example: 2500 m gives 2500 / 1000 = 2 by integer division, so "2公里"; anything from 1
            // to 1000 m shows 1 km; 0 or less hides the label but keeps its space.
            if (school.distance > 1000) {
                distanceView.setText("距您" + (school.distance / 1000) + "公里");
            } else if (school.distance > 0) {
                distanceView.setText("距您1公里");
            } else {
                //否则不显示离我
                distanceView.setVisibility(View.INVISIBLE);
            }


            addressView.setText(school.address);
            addressView.setVisibility(View.VISIBLE);
            // GONE removes the mark from the layout, though its parent still reacts to taps.
            checkView.setVisibility(showCheck ? View.VISIBLE : View.GONE);

            // Compared with the shared selectedPosition on every bind because holders are
            // recycled.
            checkView.setSelected(selectedPosition == position);
            // A null or empty phone hides the label, so its dial handler cannot be reached.
            phoneView.setVisibility(school.phone == null || school.phone.length() == 0 ? View.GONE : View.VISIBLE);
            scoreView.setText(school.mark);
            ratingBar.setRating((float) (school.startLevel));
        }
    }
}
