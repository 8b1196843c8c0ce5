/*
 * Shows the signed-in user's profile and avatar screen, backed by a UserInfoViewModel. onCreate
 * sets the layout, gets the view model, binds the views and click handlers, and only then
 * subscribes to the view model's three observable results and starts loading. Profile results fill
 * the text fields, or they flag that login is needed or show the server message. Avatar results
 * are drawn circular with Glide. Update errors show a toast and trigger a refresh. The edit-avatar
 * and logout buttons hand their work to the view model.
 */
package com.brilaza.twohour.mvvm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.ViewModelProvider;

import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Date;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.UserInfo;
import com.brilaza.twohour.mvvm.viewmodel.UserInfoViewModel;
import com.bumptech.glide.Glide;

import java.util.Locale;

import res.LayoutIds;
import res.ViewIds;

import transform.CircleTransform;

import utils.ToastUtils;

public class UserInfoActivity extends AppCompatActivity {

    private UserInfoViewModel viewModel;
    private ImageView avatarView;
    private TextView editAvatarButton;
    private TextView usernameView;
    private TextView idCardView;
    private TextView phoneView;
    private TextView educationView;
    private TextView cityView;
    private TextView createDateView;
    private TextView validUntilView;
    private TextView logoutButton;

    // Set once the first avatar is shown; later avatar results are reported to the caller
    private boolean avatarChanged;

    /**
     * Converts year and month from offsets to calendar values: year 100 and month 0 print as 2000
     * and 1, while the day is used as it is.
     */
    private String formatDate(Date date) {
        return String.format(Locale.CHINA, "%d年%d月%d日", date.year + 1900, date.month + 1, date.date);
    }

    /**
     * Observers are registered before loadUserInfo("0") and refresh() are called, so the results
     * of those calls reach the handlers below.
     */
    private void observeViewModel() {
        viewModel.getUserInfoResult().observe(this, this::showUserInfo);
        viewModel.getAvatarResult().observe(this, this::updateAvatar);
        viewModel.getUpdateError().observe(this, this::handleUpdateError);

        viewModel.loadUserInfo("0");
        viewModel.refresh();
    }

    /**
     * A null response, or a successful one with a null result, leaves the fields untouched. A
     * failure either marks login as required on the view model or shows the server's message.
     */
    private void showUserInfo(Resp<UserInfo> response) {
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            UserInfo userInfo = response.result;
            if (userInfo == null) {
                return;
            }
            usernameView.setText(userInfo.username);
            idCardView.setText(userInfo.sfzmhm);
            phoneView.setText(userInfo.lxdh);
            // The education field shows fixed text and ignores the loaded data.
            educationView.setText("2小时教育学习");
            cityView.setText(userInfo.city);
            createDateView.setText(formatDate(userInfo.createdate));
            validUntilView.setText(formatDate(userInfo.yxq));
        } else {
            if (response.isNeedLogin()) {
                viewModel.setLoginRequired(true);
            } else {
                ToastUtils.showToast(response.resMsg);
            }
        }
    }

    /**
     * The first successful non-null URL draws with the error placeholder and sets avatarChanged.
     * Each later one draws with the normal placeholder and sets RESULT_OK for the caller.
     */
    private void updateAvatar(Resp<String> response) {
        if (response == null) {
            return;
        }
        if (response.isSuccess()) {
            String avatarUrl = response.result;
            if (avatarUrl != null) {
                if (avatarChanged) {
                    Glide.with(this).load(avatarUrl).transform(new CircleTransform(viewModel.getAvatarPlaceholder())).into(avatarView);
                    setResult(RESULT_OK);
                } else {
                    Glide.with(this).load(avatarUrl).transform(new CircleTransform(viewModel.getAvatarErrorPlaceholder())).into(avatarView);
                    avatarChanged = true;
                }
            }
        }
        // Runs for every non-null response, success or failure, including a success whose URL is
        // null.
        ToastUtils.showToast(response.resMsg);
    }

    private void handleUpdateError(BaseResp errorResp) {
        if (errorResp == null) {
            return;
        }

        ToastUtils.showToast(errorResp.resMsg);
        // Refreshes after reporting the error so the screen reloads from the view model.
        viewModel.refresh();
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onEditAvatarClicked(View view) {
        // Uses the same loader as startup, but with "1" in place of "0".
        viewModel.loadUserInfo("1");
    }

    private void onLogoutClicked(View view) {
        viewModel.logout();
    }

    private void initView() {
        Toolbar toolbar = findViewById(ViewIds.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        avatarView = findViewById(ViewIds.avatar);
        editAvatarButton = findViewById(ViewIds.editAvatar);
        usernameView = findViewById(ViewIds.username);
        idCardView = findViewById(ViewIds.idCard);
        phoneView = findViewById(ViewIds.phone);
        educationView = findViewById(ViewIds.education);
        cityView = findViewById(ViewIds.city);
        createDateView = findViewById(ViewIds.createDate);
        validUntilView = findViewById(ViewIds.validUntil);
        logoutButton = findViewById(ViewIds.logout);

        editAvatarButton.setOnClickListener(this::onEditAvatarClicked);
        logoutButton.setOnClickListener(this::onLogoutClicked);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activityUserInfo);
        viewModel = new ViewModelProvider(this).get(UserInfoViewModel.class);
        initView();
        // Must follow initView, because the observers write into the views bound there.
        observeViewModel();
    }
}
