/*
 * Runs a face login by compressing a captured image file and posting it with an ID number, and
 * separately asks the server for a face comparison for an ID number, publishing replies through
 * LiveData. loginWithFace chains compression and upload in one Single so both run on the I/O
 * scheduler, while detectFace sends a small JSON body without an image. Both toggle one loading
 * flag from different threads: the login pipeline uses postValue off the main thread, the
 * detection pipeline uses setValue on the main thread. Callbacks write the LiveData fields
 * directly, so each getter must be called before its request; failures only show a toast.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.FaceDetect;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class LoginFaceDetectViewModel extends AndroidViewModel {
    private CommonService service = HttpMethods.getCalls();

    /**
     * 登录结果
     */
    private MutableLiveData<BaseResp> userResult;
    /**
     * 人脸比对结果
     */
    private MutableLiveData<Resp<FaceDetect>> faceResult;

    private MutableLiveData<Boolean> loading;

    public LoginFaceDetectViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Sends idNumber, the fixed resourceKey "faceLogin" and the base64 image; it declares
     * Throwable so it fits flatMap's Function, and it runs on the I/O thread right after
     * compression.
     */
    private SingleSource<BaseResp> submitLoginCapture(String idNumber, String image64) throws Throwable {
        HashMap<String, Object> data = new HashMap<>();
        data.put("idNumber", idNumber);
        data.put("resourceKey", "faceLogin");
        data.put("capturePhoto", image64);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(data));
        return service.loginCapture(body);
    }

    /**
     * The Async variants use postValue because loginWithFace runs its hooks off the main thread;
     * the plain variants below use setValue and must run on the main thread.
     */
    private void showLoadingAsync(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    private void hideLoadingAsync() throws Throwable {
        loading.postValue(false);
    }

    private void showLoading(Disposable disposable) throws Throwable {
        loading.setValue(true);
    }

    private void hideLoading() throws Throwable {
        loading.setValue(false);
    }

    /**
     * 登录抓拍
     */
    public void loginWithFace(String idNumber, String filePath) {
        // File reading and compression sit inside fromCallable, so they run on the I/O thread
        // under subscribeOn; an exception there skips the request and goes to onError.
        Single.fromCallable(() -> new Compressor(new File(filePath), false).compressToBase64())
                .flatMap(image64 -> submitLoginCapture(idNumber, image64))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showLoadingAsync)
                .doFinally(this::hideLoadingAsync)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp data) {
                        // Every reply is published whatever its success flag, so observers of
                        // userResult see only server replies, never local failures.
                        userResult.setValue(data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // Errors only show a toast; userResult stays unchanged, and doFinally
                        // still clears the loading flag.
                        AppUtils.handleError(e, null, new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String error) {
                                ToastUtils.show(error);
                            }
                        });
                    }
                });
    }

    /**
     * 人脸比对
     */
    public void detectFace(String idNumber) {
        HashMap<String, Object> data = new HashMap<>();
        data.put("idNumber", idNumber);
        data.put("resourceKey", "faceLogin");
        // Unlike the login capture, this body carries no image, only idNumber, resourceKey
        // "faceLogin" and upload false.
        data.put("upload", false);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(data));
        // Here the loading hooks follow observeOn, so the flag is set on the caller's thread at
        // subscribe time and cleared on the main thread; detectFace therefore has to be called
        // from the main thread for setValue to be allowed.
        service.faceDetect(body).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribe(new SingleObserver<Resp<FaceDetect>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<FaceDetect> data) {
                        // Every response is published. Errors publish nothing; they show a toast
                        // and clear the loading flag.
                        faceResult.setValue(data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, null, new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String error) {
                                ToastUtils.show(error);
                            }
                        });
                    }
                });
    }

    /**
     * Lazily created; call this before loginWithFace, because onSuccess writes the field directly.
     */
    public LiveData<BaseResp> getUserResult() {
        if (userResult == null) {
            userResult = new MutableLiveData<>();
        }
        return userResult;
    }

    /**
     * Same rule as above: call this before detectFace, or its onSuccess finds a null field.
     */
    public LiveData<Resp<FaceDetect>> getFaceResult() {
        if (faceResult == null) {
            faceResult = new MutableLiveData<>();
        }
        return faceResult;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }
}
