/*
 * Loads the feedback question list for the current user and publishes it through a lazily created
 * LiveData.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FeedbackQuestions;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class FeedbackViewModel extends AbstractUserViewModel {
    private MutableLiveData<Resp<List<FeedbackQuestions>>> questions;

    public FeedbackViewModel(@NonNull @NotNull Application application) {
        super(application);
    }

    /**
     * Must be called before fetchQuestions delivers, since the success callback writes to the
     * field directly.
     */
    public MutableLiveData<Resp<List<FeedbackQuestions>>> getQuestions() {
        if (null == questions) {
            questions = new MutableLiveData<>();
        }
        return questions;
    }

    /**
     * The request runs on io and the list is set on the main thread; errors are dropped, so
     * observers receive nothing on failure.
     */
    public void fetchQuestions() {
        commonService.questions(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<FeedbackQuestions>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<List<FeedbackQuestions>> listResp) {
                        questions.setValue(listResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }
}
