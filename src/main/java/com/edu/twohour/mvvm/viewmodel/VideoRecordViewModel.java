/*
 * Loads a signed-in user's training progress and study record list from the common service and
 * exposes each through a lazily created LiveData. Requests run on the io scheduler and are
 * observed on the main thread, which is why results are delivered with setValue. Each getter needs
 * to run before its response arrives, since the callbacks write to the fields the getters create.
 * Failures go to AppUtils.handleError with logout(true) as the retry action; study-record failures
 * are also turned into a failed Resp on the same LiveData.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.StudyRecord;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class VideoRecordViewModel extends AbstractUserViewModel {
    private MutableLiveData<Resp<Item>> progressStatus;
    private MutableLiveData<Resp<List<StudyRecord>>> studyRecords;

    public VideoRecordViewModel(@NonNull Application application) {
        super(application);
    }

    public void refreshProgress() {
        // Returns without a request when there is no user or token; bizId is sent as its decimal
        // string, e.g. 42 becomes "42".
        if (user == null || user.token == null) return;
        commonService.getProgressStatus(user.token, String.valueOf(user.bizId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<Item>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<Item> itemResp) {
                        progressStatus.setValue(itemResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // Progress errors only toast the message, so progressStatus keeps its
                        // previous value.
                        AppUtils.handleError(e, this::retryLoad, ToastUtils::show);
                    }

                    private void retryLoad() {
                        logout(true);
                    }
                });
    }

    public LiveData<Resp<Item>> getProgressResult() {
        if (progressStatus == null) progressStatus = new MutableLiveData<>();
        return progressStatus;
    }

    public LiveData<Resp<List<StudyRecord>>> getStudyRecordsResult() {
        if (studyRecords == null) studyRecords = new MutableLiveData<>();
        return studyRecords;
    }

    /**
     * Needs a signed-in user, as user.token is read before the request is built.
     */
    public void loadStudyRecords() {
        commonService.trainCourseRecord(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<StudyRecord>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<StudyRecord>> resp) {
                        studyRecords.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // Routes the error message into showError instead of a toast, so the
                        // records observer sees the failure as data.
                        AppUtils.handleError(e, this::retryLoad, this::showError);
                    }

                    private void retryLoad() {
                        logout(true);
                    }

                    // Builds a raw Resp with success false and the message, then casts it to the
                    // list-typed Resp; the cast is unchecked and no data is set, so observers must
                    // check success before reading the list.
                    private void showError(String msg) {
                        BaseResp resp = new Resp();
                        resp.success = false;
                        resp.message = msg;
                        studyRecords.setValue((Resp<List<StudyRecord>>) resp);
                    }
                });
    }
}
