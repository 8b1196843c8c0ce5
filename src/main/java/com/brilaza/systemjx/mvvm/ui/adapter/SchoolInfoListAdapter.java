/*
 * Shows one kind of school-related row, picked once per adapter by the type string rather than per
 * item: classes, locations, coaches, business notices, or an empty default row. getItemViewType is
 * not overridden, so onCreateViewHolder always chooses the holder from this.type. onBindViewHolder
 * then dispatches to that holder's bind. Each bind first checks that the item at that position has
 * the expected entity class. Location rows work out a straight-line distance from the latitude and
 * longitude held on the app instance, and tapping one opens a map screen. Business rows report
 * their id through OnClickListener.
 */
package com.brilaza.systemjx.mvvm.ui.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.brilaza.systemjx.model.entity.BizInfoBean;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.brilaza.systemjx.model.entity.SchoolClass;
import com.brilaza.systemjx.model.entity.SchoolCoach;
import com.brilaza.systemjx.model.entity.SchoolLocation;
import com.brilaza.systemjx.mvvm.ui.activity.MapSchoolActivity;
import com.bumptech.glide.Glide;

import java.util.List;

public class SchoolInfoListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds mixed types; each holder ignores entries that are not the entity class it expects.
     */
    private List<Object> items;
    private Context context;
    /**
     * Must be non-null, because switching on a null String throws NullPointerException in
     * onCreateViewHolder.
     */
    private String type;
    /**
     * Optional; only business rows use it, and with no listener their taps do nothing.
     */
    private OnClickListener listener;


    public SchoolInfoListAdapter(Context context, List<Object> items, String type) {
        this.context = context;
        this.items = items;
        this.type = type;
    }

    public void setListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ClassViewHolder) {
            ((ClassViewHolder) holder).bind(position);
        } else if (holder instanceof LocationViewHolder) {
            ((LocationViewHolder) holder).bind(position);
        } else if (holder instanceof CoachViewHolder) {
            ((CoachViewHolder) holder).bind(position);
        } else if (holder instanceof BizViewHolder) {
            ((BizViewHolder) holder).bind(position);
        } else if (holder instanceof DefaultViewHolder) {
            ((DefaultViewHolder) holder).bind(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row in one adapter gets the same layout. For example, type "coach" makes every row
        // a CoachViewHolder, whatever the list holds.
        switch (this.type) {
            case "class":
                return new ClassViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_class, parent, false));
            case "location":
                return new LocationViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_location, parent, false));
            case "coach":
                return new CoachViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info_coach, parent, false));
            case "biz":
                return new BizViewHolder(LayoutInflater.from(context).inflate(R.layout.item_main_msg, parent, false));
            default:
                return new DefaultViewHolder(LayoutInflater.from(context).inflate(R.layout.item_school_info, parent, false));
        }
    }

    /**
     * Fallback for an unknown type string: it inflates a row layout but binds no data to it.
     */
    class DefaultViewHolder extends RecyclerView.ViewHolder{

        public DefaultViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        void bind(int position) {
        }
    }

    class ClassViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        TextView descView;
        TextView priceView;

        private SchoolClass schoolClass;

        public ClassViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tv_name);
            descView = itemView.findViewById(R.id.tv_desc);
            priceView = itemView.findViewById(R.id.tv_price);
        }

        void bind(int position) {
            // If the item has a different class, nothing is set and the recycled row keeps the
            // text from its earlier binding.
            if (items.get(position) instanceof SchoolClass) {
                this.schoolClass = (SchoolClass) items.get(position);
                this.nameView.setText(this.schoolClass.businessName);
                // Visibility is set in both branches, so a recycled row hidden for an empty remark
                // comes back when the next item has one.
                if (this.schoolClass.remark == null) {
                    this.descView.setVisibility(View.GONE);
                } else {
                    this.descView.setVisibility(View.VISIBLE);
                    this.descView.setText(this.schoolClass.remark);
                }
                this.priceView.setText(this.schoolClass.price);
            }
        }

    }

    class LocationViewHolder extends RecyclerView.ViewHolder {

        ImageView photoView;
        TextView addressView;
        TextView distanceView;

        private SchoolLocation location;

        public LocationViewHolder(@NonNull View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.iv_school_location);
            addressView = itemView.findViewById(R.id.tv_address);
            distanceView = itemView.findViewById(R.id.tv_distance);
            // Uses the location from the latest bind; a row that was never bound to a
            // SchoolLocation ignores taps.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (location == null) {
                        return;
                    }
                    SchoolBean schoolBean = new SchoolBean();
                    schoolBean.latitude = location.latitude;
                    schoolBean.longitude = location.longitude;
                    // The location has no separate name field, so the address fills both the name
                    // and the address of the bean passed to the map screen.
                    schoolBean.orgName = location.address;
                    schoolBean.address = location.address;
                    // The stored latitude must be positive and must not print as this literal; the
                    // literal test rejects one tiny positive value that the > 0 check alone would
                    // let through.
                    if (!"4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) && MyTinkerApp.getInstance().latitude > 0) {
                        // The result is a float in metres, truncated to int; 0 stands in when no
                        // stored position is usable.
                        schoolBean.distance = (int) AMapUtils.calculateLineDistance(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude), new LatLng(location.latitude, location.longitude));
                    } else {
                        schoolBean.distance = 0;
                    }
                    context.startActivity(new Intent(context, MapSchoolActivity.class).putExtra("data", schoolBean));
                }
            });
        }

        void bind(int position) {
            if (items.get(position) instanceof SchoolLocation) {
                this.location = (SchoolLocation) items.get(position);
                // The remark is concatenated even when it is null, in which case the text reads
                // "null".
                this.addressView.setText("地址：" + location.address + "\n备注：" + location.remark);
                Glide.with(context).load(location.photoUrl).placeholder(R.drawable.ic_school_location).into(this.photoView);
                if (!"4.9E-324".equals("" + MyTinkerApp.getInstance().latitude) && MyTinkerApp.getInstance().latitude > 0) {
                    float distance = AMapUtils.calculateLineDistance(new LatLng(MyTinkerApp.getInstance().latitude, MyTinkerApp.getInstance().longitude), new LatLng(location.latitude, location.longitude));
                    // Distances over 1000 m are shown in whole kilometres, truncated: 2500 m gives
                    // "2千米". Exactly 1000 m stays in metres as "1000米".
                    if (distance > 1000) {
                        this.distanceView.setText(String.format("%d千米", (int) (distance / 1000)));
                    } else {
                        this.distanceView.setText(String.format("%d米", (int) distance));
                    }
                } else {
                    // Without a usable stored position, the row shows a fixed "unknown" label in
                    // place of a distance.
                    this.distanceView.setText("未知");
                }
            }
        }
    }

    class CoachViewHolder extends RecyclerView.ViewHolder {

        ImageView headView;
        TextView nameView;
        TextView carTypeView;

        private SchoolCoach coach;

        public CoachViewHolder(@NonNull View itemView) {
            super(itemView);
            headView = itemView.findViewById(R.id.iv_img);
            nameView = itemView.findViewById(R.id.tv_name);
            carTypeView = itemView.findViewById(R.id.tv_car_type);
        }

        void bind(int position) {
            if (items.get(position) instanceof SchoolCoach) {
                this.coach = (SchoolCoach) items.get(position);
                this.nameView.setText(coach.coachName);
                // No placeholder is set, so the image view stays empty until Glide finishes
                // loading.
                Glide.with(context).load(coach.headUrl).into(this.headView);
                this.carTypeView.setText("准教车型：" + coach.driverType + "\n教龄：" + coach.coachAge + "年");
            }
        }
    }
    class BizViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView timeView;
        TextView contentView;

        ImageView logoView;
        ImageView coverView;

        private int position = -1;
        private BizInfoBean bizInfo;

        public BizViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.tv_title);
            timeView = itemView.findViewById(R.id.tv_time);
            contentView = itemView.findViewById(R.id.tv_content);
            logoView = itemView.findViewById(R.id.iv_img);
            coverView = itemView.findViewById(R.id.iv_img2);
            // The click delegates to onItemClick, which reads bizInfo when the tap happens, so it
            // always reports the row's current binding.
            itemView.setOnClickListener(view -> onItemClick(view));
        }

        private void onItemClick(View view) {
            // Taps are ignored until both a listener is set and the row has been bound to a
            // BizInfoBean.
            if (listener != null && bizInfo != null) {
                listener.onItemClick(bizInfo.id);
            }
        }

        void bind(int position) {
            this.position = position;
            // The position is stored even when the item is not a BizInfoBean; in that case bizInfo
            // keeps its earlier value.
            if(items.get(position) instanceof BizInfoBean){
                this.bizInfo = (BizInfoBean) items.get(position);
                Glide.with(SchoolInfoListAdapter.this.context).load(bizInfo.getOrgLogo()).placeholder(R.drawable.ic_main_default_bg)
                        .into(this.logoView);
                Glide.with(SchoolInfoListAdapter.this.context).load(bizInfo.getCoverPath()).placeholder(R.drawable.ic_main_msg_bg)
                        .into(this.coverView);
                this.titleView.setText(bizInfo.publishOrgName);
                this.timeView.setText(bizInfo.startTime);
                this.contentView.setText(bizInfo.title);
            }
        }
    }


    /**
     * Receives the id of a tapped business row.
     */
    public interface OnClickListener {
        void onItemClick(String id);
    }
}
