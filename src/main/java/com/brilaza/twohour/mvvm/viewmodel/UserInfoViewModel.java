/*
 * Loads the logged-in user's details and avatar through CommonService and publishes each reply on
 * its own LiveData for the screen to observe. The stored old-style user is read once in the
 * constructor, and its token signs both requests. When no user is stored, the login screen opens
 * and both loads return at once. Requests run on the io scheduler and deliver on the main thread,
 * so setValue is legal in the callbacks. Logging out or a true login-required flag clears the
 * stored user before opening login.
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
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.UserInfo;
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
 * The user's details (userInformation.do) and avatar (getZjPath.do) for UserInfoActivity.
 */
public class UserInfoViewModel extends AndroidViewModel {
    private final CommonService commonService;
    private final LocalDataStore userStore;
    private OldUser user;

    private final MutableLiveData<Resp<UserInfo>> userInfoResult = new MutableLiveData<>();
    private final MutableLiveData<Resp<String>> avatarResult = new MutableLiveData<>();
    /**
     * Carries only transport failures of the avatar request; replies the server sends arrive in
     * avatarResult with their own resCode.
     */
    private final MutableLiveData<BaseResp> updateError = new MutableLiveData<>();

    public UserInfoViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        user = userStore.getOldUser();
        if (user == null) {
            // The store is not cleared here, since no user was read from it.
            redirectToLogin(false);
        }
    }

    public LiveData<Resp<UserInfo>> getUserInfoResult() {
        return userInfoResult;
    }

    public LiveData<Resp<String>> getAvatarResult() {
        return avatarResult;
    }

    /**
     * A failed avatar request, as a net-error reply.
     */
    public LiveData<BaseResp> getUpdateError() {
        return updateError;
    }

    /**
     * Asks for the avatar's address; refresh "1" has the server take the new photo, "0" not.
     */
    public void loadUserInfo(String refresh) {
        if (user == null) {
            return;
        }
        // Both requests pass the platform, the app key, a fresh time stamp and the token; refresh
        // is the only extra argument here.
        commonService.getZjPath("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token, refresh)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        avatarResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A thrown error becomes a local reply whose isNetError is true and whose
                        // resMsg is the error text.
                        updateError.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }

    /**
     * Loads the user's details; a failed request only shows its message.
     */
    public void refresh() {
        if (user == null) {
            return;
        }
        commonService.userInfo("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<UserInfo> resp) {
                        userInfoResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Unlike the avatar request, a failure here posts nothing, so
                        // userInfoResult keeps its last value.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * The avatar's key after a change: a new time stamp, stored.
     */
    public long getAvatarPlaceholder() {
        return userStore.updateAvatarTime();
    }

    /**
     * The avatar's key as stored.
     */
    public long getAvatarErrorPlaceholder() {
        return userStore.getAvatarTime();
    }

    /**
     * The server asked for a new login: the stored user is dropped and the login screen opens.
     */
    public void setLoginRequired(boolean required) {
        // A false value is ignored rather than undoing anything.
        if (required) {
            redirectToLogin(true);
        }
    }

    public void logout() {
        // Same path as a login-required reply: the stored user is cleared first.
        redirectToLogin(true);
    }

    private void redirectToLogin(boolean clearUser) {
        if (clearUser) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK, since
        // there is no calling activity's task to join.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }
}
