/*
 * Backs the real-name verification screen. It loads the current user's verification record,
 * compresses and uploads an ID photo, and submits the filled-in verification data. Each of these
 * is an RxJava Single that runs on the io scheduler and delivers its result on the main thread.
 * Successful replies go into one of three LiveData fields, and so do failures of the upload and
 * the submit. These fields are created lazily by their getters, so the screen must call the
 * matching getter before starting a request, or the callback has no object to set. Errors go
 * through AppUtils.handleError along with an onTokenInvalid callback that calls logout(true).
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import utils.ToastUtils;

/**
 * commonService, user and logout come from AbstractUserViewModel. user.token is sent when loading
 * and submitting, but the photo upload sends no token.
 */
public class AuthViewModel extends AbstractUserViewModel {

    // 实名认证结果
    private MutableLiveData<Resp<UserAuthBean>> identityAuthResult;

    // 图片上传返回
    private MutableLiveData<Resp<String>> imageUploadResult;

    // 认证提交返回
    private MutableLiveData<Resp<String>> authSubmitResult;

    public AuthViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Turns the compressed bytes into one Base64 string and sends it as a text body. NO_WRAP
     * leaves no line terminators in it. This runs as the flatMap step of uploadIdPhoto, so it
     * executes on the io thread after compression.
     */
    private SingleSource<Resp<String>> encodeAndUploadImage(byte[] bytes) throws Throwable {
        JSONObject object = new JSONObject();
        String encodeToString = Base64.encodeToString(bytes, Base64.NO_WRAP);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/text;charset=UTF-8"), encodeToString);
        return commonService.uploadImage(requestBody);
    }

    // 加载实名认证信息
    public void loadIdentityAuth() {
        // The token is read when the chain is built, so user must already be set. A Resp that
        // arrives is passed on unchanged, whatever its success flag.
        commonService
                .findIdentityAuthSelf(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserAuthBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<UserAuthBean> userAuthBeanResp) {
                        identityAuthResult.setValue(userAuthBeanResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure here only produces a toast and identityAuthResult keeps its
                        // old value, unlike the other two requests, which post a failed Resp.
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    // 获取认证提交结果的LiveData对象
    public LiveData<Resp<String>> getAuthSubmitResult() {
        if (authSubmitResult == null) {
            authSubmitResult = new MutableLiveData<>();
        }
        return authSubmitResult;
    }

    // 获取图片上传结果的LiveData对象
    public LiveData<Resp<String>> getImageUploadResult() {
        if (imageUploadResult == null) {
            imageUploadResult = new MutableLiveData<>();
        }
        return imageUploadResult;
    }

    // 获取实名认证结果的LiveData对象
    public LiveData<Resp<UserAuthBean>> getIdentityAuthResult() {
        if (identityAuthResult == null) {
            identityAuthResult = new MutableLiveData<>();
        }
        return identityAuthResult;
    }

    // 提交实名认证信息
    public void submitAuth(String jsonStr) {
        // The caller's JSON string is sent as it is, with the same text media type used for
        // images.
        commonService.uploadAuth(user.token, RequestBody.create(MediaType.parse("application/text;charset=UTF-8"), jsonStr))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        authSubmitResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, this::showError);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }

                    // Wraps the error message in a Resp with success set to false. Observers of
                    // authSubmitResult then handle transport failures and server replies through
                    // one path.
                    private void showError(String msg) {
                        Resp<String> baseResp = new Resp<>();
                        baseResp.success = false;
                        baseResp.message = msg;
                        authSubmitResult.setValue(baseResp);
                    }
                });
    }

    // 上传身份证照片
    public void uploadIdPhoto(File file) {
        // Compression runs inside fromCallable, so it executes on the io scheduler set below, just
        // like the upload chained by flatMap. If compression throws, the upload is skipped and the
        // error reaches onError.
        Single.fromCallable(() -> new Compressor(file, false).compressToBytes())
                .flatMap(this::encodeAndUploadImage)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        imageUploadResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, this::showError);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }

                    // Same failure wrapping as in submitAuth, but posted to imageUploadResult, so
                    // the photo screen receives a Resp with success false and the message.
                    private void showError(String msg) {
                        Resp<String> baseResp = new Resp<>();
                        baseResp.success = false;
                        baseResp.message = msg;
                        imageUploadResult.setValue(baseResp);

                    }
                });
    }
}
