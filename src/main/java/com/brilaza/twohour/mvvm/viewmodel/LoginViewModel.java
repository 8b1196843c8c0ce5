/*
 * Runs the login screen: it requests a verification code, logs in with phone and id card, persists
 * the user, and shows a server notice. It extends plain ViewModel, so it needs no Application;
 * activities for dialogs come from AppManager. Each network call runs on the io scheduler and
 * delivers its result on the main thread to its own LiveData. Those LiveData are created lazily by
 * the getters, so the matching getter must be called before loadCurrentUser, getVerificationCode,
 * login or saveUser. Until getCurrentUser has been called, saveUser does nothing.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Activity;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import logging.LogUtils;

import com.brilaza.twohour.mvvm.model.api.Api;
import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.edu.common.app.AppManager;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.OldUser;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class LoginViewModel extends ViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;

    private MutableLiveData<OldUser> currentUser;
    private MutableLiveData<BaseResp> verificationCodeResult;
    private MutableLiveData<Resp<OldUser>> loginResult;

    public LoginViewModel() {
        super();
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
    }

    public LiveData<BaseResp> getVerificationCodeResult() {
        if (verificationCodeResult == null)
            verificationCodeResult = new MutableLiveData<>();
        return verificationCodeResult;
    }

    /**
     * Publishes the stored user only when one exists; otherwise the LiveData keeps its current
     * value.
     */
    public void loadCurrentUser() {
        OldUser user = userStore.getOldUser();
        if (user != null)
            currentUser.setValue(user);
    }

    public LiveData<OldUser> getCurrentUser() {
        if (currentUser == null) currentUser = new MutableLiveData<>();
        return currentUser;
    }

    /**
     * A failed request only shows a toast. A reply that arrives but is not successful is ignored,
     * and no dialog appears.
     */
    public void fetchNotice() {
        commonService.notice().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        if (stringResp != null && stringResp.isSuccess()) {
                            // isInFix picks the fatal variant, in which confirming the notice
                            // closes the app; otherwise the dialog only informs.
                            if (stringResp.isInFix()) {
                                showNoticeDialog(stringResp.result, true);
                            } else {
                                showNoticeDialog(stringResp.result, false);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.showMessage(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * Prefers the current activity and falls back to the top activity. If neither exists, the
     * notice is dropped without a message. The dialog cannot be cancelled, so only the positive
     * button closes it.
     */
    private void showNoticeDialog(String message, boolean fatal) {
        Activity topActivity = AppManager.getInstance().getCurrentActivity();
        if (topActivity == null)
            topActivity = AppManager.getInstance().getTopActivity();
        if (topActivity == null) return;
        LogUtils.debug("topActivity->%s", topActivity);
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(topActivity)
                .setTitle("温馨提示")
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("确定", (dialog, which) -> {
                    // Exits only in the fatal case; in the other case the button just closes the
                    // dialog.
                    if (fatal) AppManager.getInstance().exitApp();
                });
        builder.create().show();
    }

    public LiveData<Resp<OldUser>> getLoginResult() {
        if (loginResult == null)
            loginResult = new MutableLiveData<>();
        return loginResult;
    }

    /**
     * Both outcomes go to verificationCodeResult. A network error is wrapped as a net-error
     * response, so observers check the response code rather than waiting for an error.
     */
    public void getVerificationCode(String phone, String idCard) {
        commonService.getVerificationCode("android", "YOUR_APP_KEY", Api.getTimeStamp(), phone, idCard)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResp result) {
                        verificationCodeResult.setValue(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        verificationCodeResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }

    /**
     * Does not store the user itself. The observer of loginResult decides whether to call saveUser
     * with the returned user.
     */
    public void login(String phone, String idCard) {
        commonService.login("android", "YOUR_APP_KEY", Api.getTimeStamp(), phone, idCard).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<OldUser>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<OldUser> oldUserResp) {
                        loginResult.setValue(oldUserResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        loginResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }

    /**
     * Both conditions must hold: the LiveData must exist and the user must be non-null. If either
     * fails, nothing is stored or published. When both hold, the user is persisted before it is
     * published, so observers that read the store see the same user.
     */
    public void saveUser(OldUser oldUser) {
        if (currentUser != null && oldUser != null) {
            userStore.setOldUser(oldUser);
            currentUser.setValue(oldUser);
        }
    }
}
