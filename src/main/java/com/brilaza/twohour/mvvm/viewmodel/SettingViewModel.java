/*
 * Handles logout for the settings screen. At construction it loads the stored user and opens the
 * login screen if none is found. requestLogout sends the user's token to the server and publishes
 * the reply, while logout and redirectToLogin(true) clear the stored user locally. The server
 * request does not clear local data itself; the caller decides whether to call logout or
 * redirectToLogin after observing the reply.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.twohour.mvvm.model.api.Api;
import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

/**
 * =====================================
 * <p>
 * 用于管理和处理用户设置相关的业务逻辑。
 * <p>
 * SettingViewModel继承自AndroidViewModel，负责处理与用户设置相关的数据和逻辑，并与UI层进行解耦。
 * <p>
 * 通过ViewModel，实现以下功能：
 * 1. 向服务器发起登出请求，并提供登出结果的LiveData，使得UI层能够观察结果。
 * 2. 清除本地存储的用户信息。
 * 3. 重定向到登录页面。
 * <p>
 * 这种职责分离帮助提升了代码的可维护性和可测试性，同时确保了UI与业务逻辑的隔离。
 */

public class SettingViewModel extends AndroidViewModel {
    // 公共服务接口，用于处理网络请求
    private final CommonService commonService;
    // 本地数据存储，用于保存用户信息及简单数据
    private final LocalDataStore userStore;
    // 登录成功时保存的用户信息，用于后续操作中的身份验证
    private OldUser user;

    //==========================LiveData==============================================
    // 定义MutableLiveData以便UI层观察登出结果
    private MutableLiveData<Resp<String>> logoutResult;


    //===============================================================================
    public SettingViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        // Runs after the store is assigned. If nothing is stored, it leaves user null and starts
        // the login screen.
        checkLogin();
    }

    /**
     * 检查用户是否已登录，如果未登录则跳转到登录页面
     */
    private void checkLogin() {
        user = userStore.getOldUser();
        if (user == null) {
            redirectToLogin(false);
        }
    }

    /**
     * Lazily created. requestLogout writes to this field, so the field must be obtained before the
     * reply arrives.
     */
    public LiveData<Resp<String>> getLogoutLiveData() {
        if (logoutResult == null)
            logoutResult = new MutableLiveData<>();
        return logoutResult;
    }

    public void requestLogout() {
        // Reads user.token, so it requires that a user was found at construction. A failure only
        // shows a toast, and the LiveData gets no value.
        commonService.logOut("android", "YOUR_APP_KEY"
                , Api.getTimeStamp(), user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 可选：管理订阅生命周期
                    }

                    @Override
                    public void onSuccess(Resp<String> info) {
                        logoutResult.setValue(info);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * 重定向到登录页面
     *
     * @param isLoggedOut 是否因登出触发
     */
    public void redirectToLogin(boolean isLoggedOut) {
        // True clears the stored user before showing login. False keeps the stored user, as
        // checkLogin does.
        if (isLoggedOut) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * 执行登出，清除存储的用户信息
     */
    public void logout() {
        // Touches only local storage. The server is told nothing unless requestLogout is also
        // called.
        userStore.clearOldUser();
    }
}
