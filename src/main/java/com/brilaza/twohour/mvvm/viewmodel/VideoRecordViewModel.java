/*
 * Loads the signed-in old-backend student's study log and hands the reply to the activity. The
 * user is read once from LocalDataStore when the view model is built. loadRecords sends the
 * studyLog request with that user's token on an io thread. The reply comes back on the main thread
 * into recordResult, which the activity observes through getRecordLiveData. When nobody is signed
 * in, the constructor opens LoginActivity and loadRecords does nothing.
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
import com.brilaza.twohour.mvvm.model.entity.StudyLog;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

/**
 * The user's study log (studyLog.do) for VideoRecordActivity.
 */
public class VideoRecordViewModel extends AndroidViewModel {
    private final CommonService commonService;
    private final LocalDataStore userStore;
    /**
     * Read once in the constructor. It stays null when no user is stored, and every later call to
     * loadRecords then returns at once.
     */
    private OldUser user;

    private final MutableLiveData<Resp<List<StudyLog>>> recordResult = new MutableLiveData<>();

    public VideoRecordViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        user = userStore.getOldUser();
        if (user == null) {
            // Nothing is stored to clear, so clearUser is false.
            redirectToLogin(false);
        }
    }

    public LiveData<Resp<List<StudyLog>>> getRecordLiveData() {
        return recordResult;
    }

    /**
     * A failed request only shows its message.
     */
    public void loadRecords() {
        if (user == null) {
            return;
        }
        // subscribeOn moves the network call to an io thread and observeOn brings the reply back
        // to the main thread. This is what lets onSuccess use setValue, which is allowed on the
        // main thread only.
        commonService.studyLog("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<StudyLog>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<List<StudyLog>> resp) {
                        // The whole Resp is published, including replies with success false, so
                        // the observer must check success itself.
                        recordResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request leaves recordResult as it was, so the observer receives
                        // no new value.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * With clearUser true the stored old user is removed before LoginActivity opens. Any toast
     * still showing is cancelled. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started
     * from the Application context rather than from an activity.
     */
    public void redirectToLogin(boolean clearUser) {
        if (clearUser) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }
}
