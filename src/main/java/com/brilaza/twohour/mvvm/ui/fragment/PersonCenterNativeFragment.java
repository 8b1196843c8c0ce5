/*
 * Native profile tab that observes the Activity-scoped MainViewModel for user info, an avatar path
 * and a video list, and opens detail screens from its rows. onActivityCreated registers the
 * observers and fetches user info. A successful user-info response triggers an avatar-path fetch,
 * which loadAvatar draws with Glide as a circle. A failed one either redirects to login or opens
 * InfoSettingActivity for a result. onActivityResult fetches again when that screen or the
 * user-info screen returns OK. getWebView returns null, so the inherited WebView back and reload
 * handling does nothing here.
 */
package com.brilaza.twohour.mvvm.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.Video;
import com.brilaza.twohour.mvvm.ui.activity.InfoSettingActivity;
import com.brilaza.twohour.mvvm.ui.activity.StudyTimeActivity;
import com.brilaza.twohour.mvvm.ui.activity.UserInfoActivity;
import com.brilaza.twohour.mvvm.ui.activity.VideoRecordActivity;
import com.brilaza.twohour.mvvm.ui.common.BaseTabFragment;
import com.brilaza.twohour.mvvm.viewmodel.MainViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;

import java.util.List;


import res.LayoutIds;
import res.ViewIds;

import utils.ToastUtils;

public class PersonCenterNativeFragment extends BaseTabFragment {

  /**
   * The token is stored as an argument; BaseTabFragment.onCreate reads it and fetchVideoList later
   * receives it.
   */
  public static PersonCenterNativeFragment newInstance(String token) {
    PersonCenterNativeFragment personCenterNativeFragment = new PersonCenterNativeFragment();
    Bundle bundle = new Bundle();
    bundle.putString("token", token);
    personCenterNativeFragment.setArguments(bundle);
    return personCenterNativeFragment;
  }

  private MainViewModel viewModel;
  /**
   * Size of the last successful, non-null video list, passed to VideoRecordActivity as "num". It
   * stays 0 until such a list arrives.
   */
  private int videoCount;

  private ImageView avatarView;
  /**
   * Set after InfoSettingActivity returns OK, so the next avatar load uses the saved-timestamp
   * signature. It is cleared by that load and when UserInfoActivity returns OK.
   */
  private boolean needRefresh = false; // 是否需要刷新头像

  @Override
  protected WebView getWebView() {
    return null;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Because the ViewModel comes from the Activity's store, it is shared with the Activity.
    // Observers tied to the view lifecycle are removed when the view is destroyed and registered
    // again with each new view.
    viewModel = new ViewModelProvider(requireActivity()).get(MainViewModel.class);
    viewModel.getUserInfoLiveData().observe(getViewLifecycleOwner(), this::onUserInfo);
    viewModel.getZjPathLiveData().observe(getViewLifecycleOwner(), this::loadAvatar);
    viewModel.getVideoListLiveData().observe(getViewLifecycleOwner(), new Observer<Resp<List<Video>>>() {
      @Override
      public void onChanged(Resp<List<Video>> resp) {
        // A null or failed response, or a null result list, keeps the previous count.
        if (resp == null || !resp.isSuccess()) {
          return;
        }
        List<Video> videos = resp.result;
        if (videos != null) {
          videoCount = videos.size();
        }
      }
    });
    viewModel.fetchUserInfo();
  }

  private void onUserInfo(BaseResp resp) {
    LogUtils.info("%s", resp);

    if (resp == null) {
      return;
    }

    // On success the avatar-path fetch runs with argument "0", and its response arrives in
    // loadAvatar.
    if (resp.isSuccess()) {
      viewModel.fetchZjPath("0");
    } else {
      // When login is needed, the ViewModel handles the redirect. Otherwise InfoSettingActivity
      // opens with request code 10, which onActivityResult handles.
      if (resp.isNeedLogin()) {
        viewModel.redirectToLogin(true);
      } else {
        // 跳转至信息完善
        startActivityForResult(new Intent(requireActivity(), InfoSettingActivity.class), 10);
      }
    }
  }

  private void loadAvatar(Resp resp) {
    LogUtils.info("%s/\tisNeedRefresh->%s", resp, needRefresh);
    if (resp == null) {
      return;
    }

    if (resp.isSuccess()) {
      String url = (String) resp.result;

      // The signature changes Glide's cache key, so the same url is fetched again when the key
      // value differs. The refresh path keys on getSavedTimestamp and the normal path on
      // getStoredDuration.
      if (needRefresh) {
        Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).signature(new ObjectKey(new ObjectKey(viewModel.getSavedTimestamp()))).into(avatarView);
        needRefresh = false;
      } else {
        Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(new CircleCrop())).signature(new ObjectKey(new ObjectKey(viewModel.getStoredDuration()))).into(avatarView);
      }
    } else {
      // On failure, the response message is shown as a toast.
      ToastUtils.show(resp.resMsg);
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Code 10 comes only from the onUserInfo path; openInfoSetting uses startActivity. Code 10
    // refetches the avatar with "1", marks needRefresh and refetches the video list. Code 11
    // refetches with "0" and clears the flag. Other codes and non-OK results are ignored.
    if (requestCode == 10 && resultCode == Activity.RESULT_OK) {
      viewModel.fetchZjPath("1");
      needRefresh = true;
      viewModel.fetchVideoList("2", token);
    } else if (requestCode == 11 && resultCode == Activity.RESULT_OK) {
      needRefresh = false;
      viewModel.fetchZjPath("0");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(LayoutIds.fragment_person_center_native, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // avatarView is set here, before the observers that use it are registered in
    // onActivityCreated, which runs after onViewCreated.
    LinearLayout info = view.findViewById(ViewIds.user_info_item);
    LinearLayout studyTime = view.findViewById(ViewIds.study_time_item);
    LinearLayout video = view.findViewById(ViewIds.video_record_item);
    TextView cfg = view.findViewById(ViewIds.info_setting_text);
    avatarView = view.findViewById(ViewIds.avatar_image);
    info.setOnClickListener(this::openUserInfo);
    studyTime.setOnClickListener(this::openStudyTime);
    video.setOnClickListener(this::openVideoRecord);
    cfg.setOnClickListener(this::openInfoSetting);
  }

  private void openUserInfo(View v) {
    // Request code 11 matches the branch in onActivityResult that refetches the avatar.
    startActivityForResult(new Intent(requireActivity(), UserInfoActivity.class), 11);
  }

  private void openStudyTime(View v) {
    startActivity(new Intent(requireActivity(), StudyTimeActivity.class));
  }

  private void openVideoRecord(View v) {
    Intent intent = new Intent(requireActivity(), VideoRecordActivity.class);
    // Passes the count from the last successful video-list response.
    intent.putExtra("num", videoCount);
    startActivity(intent);
  }

  private void openInfoSetting(View v) {
    // Opened without a result, so returning from this screen triggers no refetch.
    startActivity(new Intent(requireActivity(), InfoSettingActivity.class));
  }
}
