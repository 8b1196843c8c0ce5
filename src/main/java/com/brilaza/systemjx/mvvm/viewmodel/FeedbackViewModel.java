/*
 * Submits user issue reports with optional image attachments and uploads those images beforehand.
 * The constructor fetches the user from the INewUser provider and opens the login route when none
 * is present. submitFeedback serializes the report with Gson and publishes the server response in
 * issueResult. compressAndUpload compresses a file, Base64-encodes it and publishes the result in
 * uploadResult, while loadingState tracks progress.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.ImageBean;
import com.brilaza.systemjx.model.entity.RequestFeedbackBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import utils.ToastUtils;

public class FeedbackViewModel extends AndroidViewModel {

    /**
     * 异常反馈
     */
    public MutableLiveData<BaseResp> issueResult = new MutableLiveData<>();
    private CommonService commonService = HttpMethods.getCalls();
    private NewUser user;

    private INewUser userProvider;

    public FeedbackViewModel(@NonNull Application application) {
        super(application);
        Object provider = LRouter.getByJava(INewUser.class);
        if (provider instanceof INewUser) {
            userProvider = (INewUser) provider;
        }
        loadUser();
    }

    /**
     * With no current user the app routes to login without clearing the provider, because
     * logout(false) skips setUser(null).
     */
    private void loadUser() {
        user = userProvider.getUser();
        if (user == null) {
            logout(false);
        }
    }


    /**
     * 反馈上传
     */
    public void submitFeedback(String bizCode, String issueDesc, String issueType, ArrayList<ImageBean> attachments) {
        // Nothing is sent and no result is posted when no user is cached.
        if (user == null) return;

        RequestFeedbackBean feedbackBean = new RequestFeedbackBean();
        feedbackBean.bizCode = bizCode;
        feedbackBean.issueDesc = issueDesc;
        feedbackBean.issueType = issueType;
        feedbackBean.attachments = attachments;

        // Gson turns the bean's fields, including the attachment list, into the JSON body.
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(feedbackBean));
        commonService.issueApply(user.token, requestBody)
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                        // not use
                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp baseResp) {
                        // issueResult is created along with the field, so no getter call is needed
                        // first.
                        issueResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // AppUtils.handleError receives logoutAndRedirect as one callback and
                        // showToast for messages; which of them runs is decided inside that
                        // helper.
                        AppUtils.handleError(e, this::logoutAndRedirect, ToastUtils::showToast);
                    }

                    private void logoutAndRedirect() {
                        logout(true);
                    }
                });
    }

    /**
     * With isRequest true the stored user is also cleared; in both cases pending toasts are
     * cancelled and the login route is opened.
     */
    public void logout(boolean isRequest) {
        if (isRequest) {
            userProvider.setUser(null);
        }
        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }

    private MutableLiveData<Resp<String>> uploadResult;

    public LiveData<Resp<String>> getUploadResult() {
        if (uploadResult == null) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    private MutableLiveData<Boolean> loadingState;

    public LiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    // 压缩文件并上传
    public void compressAndUpload(File file) {
        // Same compression and upload chain as CheckCameraViewModel.compressAndUpload; only the
        // content type of the request body differs.
        Single.fromCallable(() -> {
                    // 运行在 IO 线程进行压缩操作
                    byte[] compressed = new Compressor(file, false).compressToBytes();
                    return compressed;
                })
                .flatMap(this::encodeAndUpload)  // 链式调用 Base64 编码上传
                .subscribeOn(Schedulers.io())  // 确保前面的操作在 IO 线程执行
                .doOnSubscribe(this::markLoadingStart)  // 标志加载开始
                .doFinally(this::markLoadingEnd)  // 标志加载结束
                .observeOn(AndroidSchedulers.mainThread())  // 确保最终的结果回调在主线程
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Not used
                    }

                    @Override
                    public void onSuccess(Resp<String> result) {
                        // Requires getUploadResult to have been called before the result arrives.
                        uploadResult.setValue(result);  // 设置上传结果
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 使用辅助方法处理错误
                        AppUtils.handleError(e, null, message -> {
                            // Errors reach observers as a Resp with success false and the helper's
                            // message.
                            Resp<String> emptyResp = new Resp<>();
                            emptyResp.success = false;
                            emptyResp.message = message;
                            // 设置错误信息
                            uploadResult.setValue(emptyResp);
                        });
                    }
                });
    }

    // 处理 Base64 编码并上传文件
    private SingleSource<Resp<String>> encodeAndUpload(byte[] base64) throws Throwable {
        JSONObject innerObject = new JSONObject();
        String base64Data = Base64.encodeToString(base64, Base64.NO_WRAP);

        // The Base64 string is sent as the raw body under the application/text content type.
        RequestBody body = RequestBody.create(MediaType.parse("application/text;charset=UTF-8"), base64Data);  // 创建请求体

        return commonService.uploadImage(body);  // 上传 Base64 数据（通过网络请求，订阅会在 IO 线程）
    }

    private void markLoadingStart(Disposable disposable) throws Throwable {
        // 通知加载开始
        getLoadingState();
        loadingState.postValue(true);
    }

    private void markLoadingEnd() throws Throwable {
        // 通知加载结束
        loadingState.postValue(false);
    }

}
