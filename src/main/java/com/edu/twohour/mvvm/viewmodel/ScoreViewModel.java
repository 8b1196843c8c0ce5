/*
 * Drives the score screen on top of AbstractUserViewModel, whose commonService, user and
 * logout(boolean) it uses. It fetches the student profile, the exam answer and an ad configuration
 * for a given score, and imports ad data built from licence type, phone, score and city. Requests
 * run on the io scheduler, and their responses are set on lazily created LiveData on the main
 * thread. Failures go through AppUtils.handleError, given a callback that calls logout(true) for
 * an invalid token and ToastUtils::show for messages. As with the other view models, each getter
 * must be called before its matching load.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.model.entity.Answer;
import com.edu.twohour.model.entity.RequestAdConfigBean;
import com.edu.twohour.model.entity.RequestAdImportBean;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class ScoreViewModel extends AbstractUserViewModel {
    /**
     * Each field stays null until its getter creates it, and the success callbacks set these
     * fields directly.
     */
    private MutableLiveData<Resp<UserInfo>> studentInfo;
    private MutableLiveData<Resp<String>> importResult;
    private MutableLiveData<Resp<Answer>> answer;
    private MutableLiveData<Resp<ResultAdConfigBean>> adConfig;



    public ScoreViewModel(@NonNull @NotNull Application application) {
        super(application);
    }
    /**
     * Reads user.token without a null check, so a user must be present.
     */
    public void loadStudent() {
        commonService.getStudent(user.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserInfo>>() {


                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<UserInfo> resp) {
                        studentInfo.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // handleError receives two paths: the token-invalid callback, which logs
                        // out, and a toast for other messages.
                        AppUtils.handleError(e, () -> onTokenInvalid(), ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public LiveData<Resp<UserInfo>> getStudentInfo() {
        if (studentInfo == null) {
            studentInfo = new MutableLiveData<>();
        }
        return studentInfo;
    }

    /**
     * 导入 Ad 数据
     * @param licenseType 驾照类型
     * @param phone 手机号码
     * @param operate 操作
     * @param score 分数
     * @param city 城市
     */
    public void importAd(String licenseType, String phone, int operate, int score, String city) {
        // Without a phone no import is sent; the student profile is reloaded instead, so the
        // screen can obtain the phone and call again.
        if (phone == null) {
            loadStudent();
            return;
        }
        RequestAdImportBean requestAdImportBean = new RequestAdImportBean();
        requestAdImportBean.licenseType = licenseType;
        requestAdImportBean.phone = phone;
        requestAdImportBean.operate = operate;
        requestAdImportBean.score = score;
        requestAdImportBean.city = city;
        // The platform is fixed to "Android" for every import.
        requestAdImportBean.platform = "Android";
        commonService.getADImport(toRequestBody(requestAdImportBean))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> resp) {
                        importResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, ()->onTokenInvalid(), ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }


    public LiveData<Resp<String>> getImportResult() {
        if (importResult == null) {
            importResult = new MutableLiveData<>();
        }
        return importResult;
    }

    public LiveData<Resp<Answer>> getAnswer() {
        if (answer == null) {
            answer = new MutableLiveData<>();
        }
        return answer;
    }

    /**
     * Gson serializes the bean's fields into JSON, e.g. a bean with score 90 gives
     * {"score":90,...}; this body carries no charset, unlike the hand-built bodies in
     * RegViewModel.
     */
    public RequestBody toRequestBody (Object value) {
        Gson gson = new Gson();
        String strEntity = gson.toJson(value);
        return RequestBody.create(MediaType.parse("application/json"), strEntity);
    }

    public void loadAnswer() {
        // Skips the request entirely when there is no user, so answer keeps its previous value.
        if (user != null) {
            commonService.result(user.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<Answer>>() {


                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<Answer> resp) {
                            answer.setValue(resp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, ()->onTokenInvalid(), ToastUtils::show);
                        }

                        private void onTokenInvalid() {
                            logout(true);
                        }
                    });
        }

    }

    public void loadAdConfig(int score) {
        RequestAdConfigBean requestAdConfigBean = new RequestAdConfigBean();
        requestAdConfigBean.examScore = score;
        // The bean's bizId is a string, so the user's bizId is converted; like the token on the
        // next line, this needs a non-null user.
        requestAdConfigBean.bizId = String.valueOf(user.bizId);
        commonService.getAdConfig(user.token, toRequestBody(requestAdConfigBean))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<ResultAdConfigBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<ResultAdConfigBean> resp) {
                        adConfig.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, () -> onTokenInvalid(), ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });

    }

    /**
     * Returns the mutable type, so a caller can also write to this LiveData.
     */
    public MutableLiveData<Resp<ResultAdConfigBean>> getAdConfig() {
        if (adConfig == null) {
            adConfig = new MutableLiveData<>();
        }
        return adConfig;
    }
}
