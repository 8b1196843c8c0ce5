/*
 * Loads the user's study time from the server. The constructor copies the stored token into a
 * field and opens the login screen when there is no user or no token. fetchStudyTime sends that
 * token and publishes the reply to a lazily created LiveData, while a failed request only shows a
 * toast.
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
import com.brilaza.twohour.mvvm.model.entity.StudyTime;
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

public class StudyTimeViewModel extends AndroidViewModel {
    private final CommonService commonService;
    private final LocalDataStore userStore;
    private MutableLiveData<Resp<StudyTime>> studyTimeResult;
    /**
     * Copied once at construction. It stays null when loadToken redirected to login, and
     * fetchStudyTime sends it as it is.
     */
    private String token;

    public StudyTimeViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        loadToken();
    }

    /**
     * 读取当前用户的 token，没有用户或 token 时跳转到登录页面
     */
    private void loadToken() {
        OldUser user = userStore.getOldUser();

        // A user with a null token is treated the same as no user, so both cases lead to the login
        // screen.
        if (user == null || user.token == null) {
            redirectToLogin(false);
        } else {
            token = user.token;
        }
    }

    public void fetchStudyTime() {
        // Uses the token captured at construction, so a later change to the stored user is not
        // seen by this instance. The result goes to the field created by getStudyTimeLiveData,
        // which must be called first.
        commonService.userStudyTime("android", "YOUR_APP_KEY", Api.getTimeStamp(), token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<StudyTime>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<StudyTime> studyTimeResp) {
                        studyTimeResult.setValue(studyTimeResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<StudyTime>> getStudyTimeLiveData() {
        if (studyTimeResult == null) {
            studyTimeResult = new MutableLiveData<>();
        }
        return studyTimeResult;
    }

    /**
     * With true, the stored user is cleared before the login screen opens; loadToken passes false
     * and keeps it. FLAG_ACTIVITY_NEW_TASK is needed because the activity starts from the
     * Application context.
     */
    public void redirectToLogin(boolean isLoggedOut) {
        if (isLoggedOut) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

}
