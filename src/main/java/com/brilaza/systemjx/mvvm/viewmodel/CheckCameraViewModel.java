/*
 * Handles face-check and photo uploads: records a face check result, fetches the user's
 * certificate photo data, and uploads images either compressed from a file or as a ready Base64
 * string. The user token comes from the INewUser provider looked up in the constructor. Uploads
 * set loadingState to true when subscribed and false when finished, and put their outcome, either
 * the server response or a failure built from the error, into uploadResult. Because these LiveData
 * fields are created lazily by their getters, getUploadResult and getLoadingState must be called
 * before an upload starts.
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
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.SpUtils;

public class CheckCameraViewModel extends AndroidViewModel {

    protected CommonService commonService = HttpMethods.getCalls();

    private INewUser userProvider;
    private NewUser user;

    public CheckCameraViewModel(@NonNull Application application) {
        super(application);
        Object provider = LRouter.getByJava(INewUser.class);
        if (provider instanceof INewUser) {
            userProvider = (INewUser) provider;
        }
        user = userProvider.getUser();
    }

    /**
     * Saves a face check result together with the Base64 image stored earlier under
     * curDetectBase64 in SpUtils; the string arguments are sent as given and appClient is fixed to
     * android. The response and any error are ignored, so callers get no feedback.
     */
    public void saveFaceCheck(String provider, String score, String pass, String faceCheckType, String resource) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("base64Data", SpUtils.getInstance().getString("curDetectBase64"));
            obj.put("provider", provider);
            obj.put("score", score);
            obj.put("pass", pass);
            obj.put("faceCheckType", faceCheckType);
            obj.put("resource", resource);
            obj.put("appClient", "android");


            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());


            commonService.faceCheckeSave(user.token,body)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResp o) {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        } catch (JSONException e) {
            // A JSON error only prints the stack trace, and no request is sent.
            e.printStackTrace();
        }
    }

    /**
     * Shared by compressAndUpload and uploadBase64; holds either the server response or a failure
     * Resp built in onError.
     */
    private MutableLiveData<Resp<String>> uploadResult;

    public LiveData<Resp<String>> getUploadResult() {
        if (uploadResult == null) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }


    /**
     * True while an upload is running; written with postValue because the start hook may run off
     * the main thread.
     */
    private MutableLiveData<Boolean> loadingState;

    public LiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }


    private MutableLiveData<Resp<HeadPhotoBean>> certificateResult;

    /**
     * Fetches certificate photo data without a token; errors are ignored, and a success needs
     * getCertificateResult to have been called first.
     */
    public void loadUserCertificates() {
        if (commonService != null) {
            commonService.getUserCertificates()
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Not used
                        }

                        @Override
                        public void onSuccess(Resp<HeadPhotoBean> obj) {
                            certificateResult.setValue(obj);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    public MutableLiveData<Resp<HeadPhotoBean>> getCertificateResult() {
        if (certificateResult == null) certificateResult = new MutableLiveData<>();
        return certificateResult;
    }


    // 压缩文件并上传
    public void compressAndUpload(File file) {
        // Compression runs inside fromCallable, so it happens on the IO thread chosen by
        // subscribeOn and not on the caller's thread; flatMap then starts the upload only after
        // compression succeeds.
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
                            // On failure observers still get a Resp, with success false and the
                            // message passed in by AppUtils.handleError, so a single observer
                            // covers both outcomes.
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

        // The parameter holds the compressed bytes, not Base64; NO_WRAP keeps the encoded string
        // on one line with no line breaks.
        String base64Data = Base64.encodeToString(base64, Base64.NO_WRAP);  // 编码为 Base64 字符串

        // The Base64 string itself is the body, sent under a JSON content type rather than wrapped
        // in a JSON object.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), base64Data);  // 创建请求体

        return commonService.uploadImage(body);  // 上传 Base64 数据（通过网络请求，订阅会在 IO 线程）
    }

    /**
     * Uses loadingState directly, so getLoadingState must have been called before subscribing.
     */
    private void markLoadingStart(Disposable disposable) throws Throwable {
        // 通知加载开始
        loadingState.postValue(true);
    }

    /**
     * Runs from doFinally after success, error or disposal, so the flag is reset in every case.
     */
    private void markLoadingEnd() throws Throwable {
        // 通知加载结束
        loadingState.postValue(false);
    }



    /**
     * Uploads a Base64 string the caller already built, skipping compression; the loading flag and
     * results flow as in compressAndUpload.
     */
    public void uploadBase64(String base64Image) {
        commonService.uploadImage(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), base64Image))
                .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())  // 确保前面的操作在 IO 线程执行
                .doOnSubscribe(this::markUploadStart)  // 标志加载开始
                .doFinally(this::markUploadEnd)  // 标志加载结束
                .observeOn(AndroidSchedulers.mainThread())  // 确保最终的结果回调在主线程
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Not used
                    }

                    @Override
                    public void onSuccess(Resp<String> result) {
                        uploadResult.setValue(result);  // 设置上传结果
                    }

                    @Override
                    public void onError(Throwable e) {
                        // 使用辅助方法处理错误
                        AppUtils.handleError(e, null, message -> {
                            Resp<String> emptyResp = new Resp<>();
                            emptyResp.success = false;
                            emptyResp.message = message;
                            // 设置错误信息
                            uploadResult.setValue(emptyResp);
                        });
                    }
                });
    }

    /**
     * Behaves like markLoadingStart, with the same need for getLoadingState to have been called
     * first.
     */
    private void markUploadStart(Disposable disposable) throws Throwable {
        // 通知加载开始
        loadingState.postValue(true);
    }

    private void markUploadEnd() throws Throwable {
        // 通知加载结束
        loadingState.postValue(false);
    }


}
