/*
 * Profile screen that shows the user's details, avatar and a four-step study progress bar. It has
 * entries to change city, view video records, send suggestions and open the full user info. It
 * binds views in onViewCreated and subscribes to the activity-scoped MainViewModel's user info and
 * study status in onActivityCreated. On each resume it asks the view model to reload both and
 * loads a banner if none is shown yet. onDestroyView clears the banner and resets adShown, so a
 * recreated view loads a new one.
 */
package com.edu.twohour.mvvm.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import ads.BannerAdManager;

import res.DrawableIds;
import res.LayoutIds;
import res.ViewIds;

import com.bumptech.glide.Glide;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.mvvm.ui.activity.AppealActivity;
import com.edu.twohour.mvvm.ui.activity.ChangeUserCityActivity;
import com.edu.twohour.mvvm.ui.activity.SuggestionActivity;
import com.edu.twohour.mvvm.ui.activity.UserInfoActivity;
import com.edu.twohour.mvvm.ui.activity.VideoRecordActivity;
import com.edu.twohour.mvvm.ui.widget.PointProcessBar;
import com.edu.twohour.mvvm.viewmodel.MainViewModel;

import java.util.ArrayList;
import java.util.HashSet;

import utils.ToastUtils;

public class PersonCenterNativeFragment extends Fragment {
    private MainViewModel viewModel;
    private ImageView avatarView;
    private TextView nameText;
    private TextView idNumberText;
    private TextView phoneText;
    private TextView sexText;
    private TextView cityText;
    private TextView statusText;
    private PointProcessBar progressBar;
    private FrameLayout adContainer;
    private boolean adShown = false;
    /**
     * A single shared handler that opens the appeal screen; it is attached to the status text only
     * when the status mentions cheating.
     */
    private View.OnClickListener appealListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), AppealActivity.class));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.fragment_person_center, container, false);
    }

    /** Fragment销毁视图时清理 Banner 广告资源，避免泄漏 */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BannerAdManager.getInstance().clearAd(adContainer);
        adShown = false;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        avatarView = view.findViewById(ViewIds.avatar);
        nameText = view.findViewById(ViewIds.real_name);
        idNumberText = view.findViewById(ViewIds.id_number);
        phoneText = view.findViewById(ViewIds.link_phone);
        sexText = view.findViewById(ViewIds.sex);
        cityText = view.findViewById(ViewIds.city);
        statusText = view.findViewById(ViewIds.study_status);
        progressBar = view.findViewById(ViewIds.progress_bar);
        adContainer = view.findViewById(ViewIds.ad_container);
        view.findViewById(ViewIds.change_city).setOnClickListener(this::onChangeCityClick);
        view.findViewById(ViewIds.video_record).setOnClickListener(this::onVideoRecordClick);
        view.findViewById(ViewIds.suggestion).setOnClickListener(this::onSuggestionClick);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
        viewModel.getUserInfo().observe(getViewLifecycleOwner(),this::showUserInfo);
        viewModel.getCanTest().observe(getViewLifecycleOwner(), this::showStudyStatus);
    }

    @Override
    public void onResume() {
        super.onResume();
        // viewModel is assigned in onActivityCreated; while it is null, both the data reload and
        // the banner load are skipped.
        if (viewModel != null) {
            viewModel.loadProgressStatus();
            viewModel.loadUserInfo();
            if (!adShown && isAdded() && getActivity() != null) {
                adShown = BannerAdManager.getInstance().loadBanner(getActivity(), adContainer);
            }
        }
    }

    private void showUserInfo(Resp<UserInfo> resp) {
        // A null response is ignored, and a failed one only shows its message.
        if (resp != null) {
            if (resp.success) {
                nameText.setText(resp.data.userRealName);
                idNumberText.setText(resp.data.idNumber);
                phoneText.setText(resp.data.linkPhone);
                sexText.setText(resp.data.sex);
                cityText.setText(resp.data.city);
                String url=resp.data.headPhotoPath;
                // Glide is bound to the fragment, so the request follows its lifecycle; the
                // default avatar shows while loading, and the image is cropped to a circle.
                Glide.with(this).load(url).placeholder(DrawableIds.default_avatar).circleCrop().into(avatarView);
                ((View) avatarView.getParent()).setOnClickListener(v->{
                    openUserInfo(resp,v);
                });
            } else {
                ToastUtils.show(resp.message);
            }
        }
    }

    private void showStudyStatus(Resp<Item> resp) {
        if (resp.success) {
            if (resp.data.text != null) {
                // A status containing the cheating keyword adds an appeal prompt and makes the
                // text open the appeal screen; any other status removes an earlier listener. A
                // null text leaves the previous text and listener unchanged.
                if (resp.data.text.contains("作弊")) {
                    statusText.setText(String.format("当前学习状态：%s\n\n请点击提交申诉 >", resp.data.text));
                    statusText.setOnClickListener(appealListener);
                } else {
                    statusText.setText(String.format("当前学习状态：%s", resp.data.text));
                    statusText.setOnClickListener(null);
                }
            }
            ArrayList<String> pointArray = new ArrayList<>();
            pointArray.add("视频学习");
            pointArray.add("模拟考试");
            pointArray.add("待审核");
            pointArray.add("完成");
            HashSet<Integer> checkedPoints = new HashSet<>();
            // The cases fall through so that every step up to the one reached is marked. "5"
            // checks 3, 2, 1 and 0; "2", "3", "4" or "9" check 2, 1 and 0; "1" checks 1 and 0; "0"
            // checks only 0. Any other id checks nothing but still redraws the four labels.
            switch (resp.data.id) {
                case "5":
                    checkedPoints.add(3);
                case "9":
                case "2":
                case "3":
                case "4":
                    checkedPoints.add(2);
                case "1":
                    checkedPoints.add(1);
                case "0":
                    checkedPoints.add(0);
                    break;
            }
            progressBar.setPoints(pointArray, checkedPoints);
        }
    }

    private void onChangeCityClick(View view) {
        startActivity(new Intent(requireActivity(), ChangeUserCityActivity.class));
    }

    private void onVideoRecordClick(View view) {
        startActivity(new Intent(requireActivity(), VideoRecordActivity.class));
    }

    private void onSuggestionClick(View view) {
        startActivity(new Intent(requireActivity(), SuggestionActivity.class));
    }

    private void openUserInfo(Resp<UserInfo> resp, View view) {
        Intent intent = new Intent(requireActivity(), UserInfoActivity.class);
        // The user info is passed as a Parcelable extra under the key "user", so UserInfo must
        // implement Parcelable or this cast throws.
        intent.putExtra("user", (Parcelable) resp.data);
        startActivity(intent);
    }

}
