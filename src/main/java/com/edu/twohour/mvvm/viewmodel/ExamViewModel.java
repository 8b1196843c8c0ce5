/*
 * Drives an exam screen over the network for the signed-in user: it fetches the question set,
 * submits each answer, commits the exam, asks for ad configuration for a score and reports student
 * details to an ad-import endpoint. Requests use commonService and the user token from the
 * superclass, run on the io scheduler and deliver on the main thread. Results go into lazily
 * created LiveData, so each getter must be called before its request. Every error path passes the
 * throwable to AppUtils.handleError along with a callback that calls logout(true) and a toast for
 * messages. The student requests chain into importAdData, which calls back into loadStudent when
 * no phone is known.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.LogUtils;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.model.entity.RequestAdConfigBean;
import com.edu.twohour.model.entity.RequestAdImportBean;
import com.edu.twohour.model.entity.ResultAdConfigBean;
import com.edu.twohour.model.entity.Topic;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

public class ExamViewModel extends AbstractUserViewModel {


    public ExamViewModel(@NonNull @NotNull Application application) {
        super(application);
    }

    /**
     * Builds {"bizExamTopicId": id, "answer": ...} with org.json. If put throws JSONException, the
     * error is logged and no request is sent.
     */
    public void submitAnswer(Topic topic) {
        JSONObject json = new JSONObject();
        try {
            json.put("bizExamTopicId", topic.id);
            json.put("answer", topic.getAnswer());

            LogUtils.debug("json:%s", json);

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
            commonService.answer(user.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp baseResp) {
                            // answerResult exists only after getAnswerResult has been called.
                            answerResult.setValue(baseResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            // The first lambda is the logout callback given to handleError, and
                            // the second shows any message as a toast.
                            AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                        }

                        private void handleLogout() {
                            logout(true);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.error(e);
        }

    }

    /**
     * The full Resp is delivered whether or not its success flag is set, so observers must check
     * that flag themselves.
     */
    public void loadExam() {
        commonService.bizExam(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<Questions>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<Questions> questionsResp) {
                        // This needs getQuestionsResult to have been called first.
                        questionsResult.setValue(questionsResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                    }

                    private void handleLogout() {
                        logout(true);
                    }
                });
    }

    /**
     * The commit carries only the token; the answers were already sent one at a time through
     * submitAnswer.
     */
    public void commitExam() {
        commonService.commit(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp resp) {
                        // This needs getCommitResult to have been called first.
                        commitResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                    }

                    private void handleLogout() {
                        logout(true);
                    }
                });
    }

    /**
     * The score goes into the bean as given, while bizId is converted to text, so a bizId of 12 is
     * sent as "12". The bean is serialized by toJsonBody.
     */
    public void loadAdConfig(int score) {
        RequestAdConfigBean requestAdConfigBean = new RequestAdConfigBean();
        requestAdConfigBean.examScore = score;
        requestAdConfigBean.bizId = String.valueOf(user.bizId);
        commonService.getAdConfig(user.token, toJsonBody(requestAdConfigBean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<ResultAdConfigBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<ResultAdConfigBean> adConfigResp) {
                        adConfigResult.setValue(adConfigResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                    }

                    private void handleLogout() {
                        logout(true);
                    }
                });
    }

    private MutableLiveData<BaseResp> answerResult;

    /**
     * 提交答案结果
     */
    public LiveData<BaseResp> getAnswerResult() {
        if (answerResult == null) {
            answerResult = new MutableLiveData<>();
        }
        return answerResult;
    }

    private MutableLiveData<BaseResp> commitResult;

    /**
     * 提交考试结果
     */
    public LiveData<BaseResp> getCommitResult() {
        if (commitResult == null) {
            commitResult = new MutableLiveData<>();
        }
        return commitResult;
    }

    private MutableLiveData<Resp<Questions>> questionsResult;

    /**
     * 问题列表
     */
    public LiveData<Resp<Questions>> getQuestionsResult() {
        if (questionsResult == null) {
            questionsResult = new MutableLiveData<>();
        }
        return questionsResult;
    }

    private MutableLiveData<Resp<ResultAdConfigBean>> adConfigResult;

    /**
     * Unlike the other getters, this returns the mutable type.
     */
    public MutableLiveData<Resp<ResultAdConfigBean>> getAdConfigResult() {
        if (adConfigResult == null) {
            adConfigResult = new MutableLiveData<>();
        }
        return adConfigResult;
    }

    /**
     * 后台广告配置里面是不是要传入考试成绩,开学生类型和电话,获取投放广告数据
     */
    public void loadStudent() {
        // The import runs only when linkPhone is present, with operate fixed at 3 and score 0. A
        // missing phone ends the chain here, which stops importAdData's null-phone fallback from
        // repeating.
        commonService.getStudent(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<UserInfo> userInfoResp) {
                        if (userInfoResp != null) {
                            if (userInfoResp.success) {
                                if (userInfoResp.data.linkPhone != null) {
                                    // replaceAll drops every character outside the class
                                    // [^(A-z0-9)], so "C1 小车" becomes "C1". A successful response
                                    // must carry non-null data and driverTypeDesc.
                                    importAdData(userInfoResp.data.driverTypeDesc.replaceAll("[^(A-z0-9)]", ""), userInfoResp.data.linkPhone, 3, 0,userInfoResp.data.city);
                                }
                            } else {
                                ToastUtils.show(userInfoResp.message);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                    }

                    private void handleLogout() {
                        logout(true);
                    }
                });
    }

    /**
     * 后台广告配置里面是不是要传入考试成绩,开学生类型和电话,获取投放广告数据
     */
    public void loadStudentWithOperate(final int operate) {
        // importAdData is called even when linkPhone is null. For example, with operate 5 and no
        // phone, importAdData returns early and calls loadStudent, which fetches the student again
        // and imports only if a phone now exists, using operate 3 instead of 5.
        commonService.getStudent(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<UserInfo> userInfoResp) {
                        if (userInfoResp != null) {
                            if (userInfoResp.success) {
                                importAdData(userInfoResp.data.driverTypeDesc.replaceAll("[^(A-z0-9)]", ""), userInfoResp.data.linkPhone, operate, 0,userInfoResp.data.city);
                            } else {
                                ToastUtils.show(userInfoResp.message);
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                    }

                    private void handleLogout() {
                        logout(true);
                    }
                });
    }

    /**
     * A null phone sends nothing and defers to loadStudent. Otherwise the bean is filled with the
     * arguments plus platform "Android" and posted without a token.
     */
    public void importAdData(String licenseType, String phone, int operate, int score,String city) {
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
        requestAdImportBean.platform = "Android";

        commonService.getADImport(toJsonBody(requestAdImportBean))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> stringResp) {

                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> handleLogout(), ToastUtils::show);
                    }

                    private void handleLogout() {
                        logout(true);
                    }
                });
    }

    /**
     * Gson uses the bean's field names as JSON keys. The media type here has no charset parameter,
     * unlike the hand-built bodies elsewhere.
     */
    public RequestBody toJsonBody(Object requestBody) {
        Gson gson = new Gson();
        return RequestBody.create(MediaType.parse("application/json"), gson.toJson(requestBody));
    }
}
