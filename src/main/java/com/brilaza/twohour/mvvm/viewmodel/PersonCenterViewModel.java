/*
 * Checks for a stored user when created and, if none is found, starts the login screen from the
 * Application context. redirectToLogin can also be called later; when passed true, it clears the
 * stored user first.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;

import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.model.entity.OldUser;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

/**
 * PersonCenterViewModel使用MVVM模式，负责处理“个人中心”相关的业务逻辑：
 * 构造时检查用户是否已登录（checkLogin()），未登录则重定向到登录页面。
 */

public class PersonCenterViewModel extends AndroidViewModel {

    private final CommonService commonService;
    private final LocalDataStore userStore;

    private OldUser user;

    public PersonCenterViewModel(Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        // Runs after the store is assigned, because checkLogin reads the stored user through it.
        checkLogin();

    }

    /**
     * 检查用户是否已经登录，如果没有登录则跳转到登录页面
     */
    private void checkLogin() {
        user = userStore.getOldUser();
        if (user == null) {
            redirectToLogin(false);
        }
    }

    /**
     * 重定向到登录页面
     *
     * @param isLoggedOut 是否因登出触发
     */
    public void redirectToLogin(boolean isLoggedOut) {
        if (isLoggedOut) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        // Needed because the activity is started from the Application context rather than from an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

}
