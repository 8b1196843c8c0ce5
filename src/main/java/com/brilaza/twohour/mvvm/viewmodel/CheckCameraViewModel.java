/*
 * Compresses a camera photo, uploads it for face detection with the stored session token, and
 * publishes the server's verdict together with the compressed file through fileResult. The loading
 * flag tracks the request. The stored user is read once at construction; if there is none, the
 * login screen is opened, and the object still works but has no token. submitCameraCheck runs
 * compressFile, then uploadFaceImage, then the observer. getFileResult and getLoading create their
 * LiveData lazily, so both must be called before the first submission, because the chain writes
 * straight to those fields.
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
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class CheckCameraViewModel extends AndroidViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;
    /**
     * Read once in the constructor and never refreshed. It is null when no user is stored; the
     * upload step then throws at the token lookup, and the chain ends in onError.
     */
    private OldUser currentUser;

    private MutableLiveData<Resp<File>> fileResult;
    private MutableLiveData<Boolean> loading;

    public CheckCameraViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        loadCurrentUser();
    }

    /**
     * Passes false because, with no stored user, there is nothing to clear.
     */
    private void loadCurrentUser() {
        currentUser = userStore.getOldUser();
        if (currentUser == null)
            redirectToLogin(false);
    }

    /**
     * Writes the compressed image under one fixed name in the app cache directory, so each call
     * overwrites the previous result. The file is also put into newPhoto so the observer can
     * attach it after the upload succeeds. Compressor failures propagate and end the chain in
     * onError.
     */
    private File compressFile(File photo, AtomicReference<File> newPhoto) throws Exception {
        Compressor compressor = new Compressor(photo, false);
        newPhoto.set(new File(getApplication().getCacheDir(), "test.jpg"));
        compressor.compressToFile(newPhoto.get());
        return newPhoto.get();
    }

    /**
     * Builds a multipart request from four text parts (platform, key, a fresh timestamp, token)
     * and the compressed image, sent under the part name takePhotos with the file's own name.
     * flatMap subscribes to the returned source on the io scheduler.
     */
    private SingleSource<BaseResp> uploadFaceImage(File newPhoto) throws Throwable {
        String timestamp = Api.getTimeStamp();
        RequestBody appKeyBody = RequestBody.create(MediaType.parse("multipart/form-data"),"android");
        RequestBody appSecretBody = RequestBody.create(MediaType.parse("multipart/form-data"), "YOUR_APP_KEY");
        RequestBody timeStampBody = RequestBody.create(MediaType.parse("multipart/form-data"), timestamp);
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), currentUser.token);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/otcet-stream"), newPhoto);
        MultipartBody.Part part = MultipartBody.Part.createFormData("takePhotos", newPhoto.getName(), fileBody);
        return commonService.faceDetectionInImage(appKeyBody, appSecretBody, timeStampBody, tokenBody, part);
    }

    /**
     * The signature matches the Consumer that doOnSubscribe expects; the Disposable is ignored.
     * postValue is used because it may be called from any thread.
     */
    private void showLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    /**
     * The throws clause lets this method serve as the Action for doFinally.
     */
    private void hideLoading() throws Throwable {
        loading.postValue(false);
    }

    /**
     * Compression and upload run on the io scheduler, off the calling thread. Loading is
     * raised on subscribe, and doFinally clears it on success and on error alike.
     */
    public void submitCameraCheck(File photo) {

        // Holds the compressed file so that the callable which fills it and onSuccess which reads
        // it share one object; a plain local could not be reassigned inside the lambda.
        AtomicReference<File> newPhoto = new AtomicReference<>();
        Single.fromCallable(() -> compressFile(photo, newPhoto))
                .flatMap(file -> uploadFaceImage(file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(BaseResp result) {
                        // Copies the server's code and message and attaches the local compressed
                        // file, so the screen gets both the verdict and the image it refers to.
                        Resp<File> fileResp = new Resp<>();
                        fileResp.resCode = result.resCode;
                        fileResp.resMsg = result.resMsg;
                        fileResp.result = newPhoto.get();
                        fileResult.setValue(fileResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Compression and transport errors both end up here. They become a
                        // response with code net_error, a readable message from AppUtils and no
                        // file.
                        Resp<File> fileResp = new Resp<>();
                        fileResp.resCode = "net_error";
                        fileResp.resMsg = AppUtils.getErrorMessage(e);
                        fileResp.result = null;
                        fileResult.setValue(fileResp);

                    }
                });
    }

    public LiveData<Resp<File>> getFileResult() {
        if (fileResult == null)
            fileResult = new MutableLiveData<>();
        return fileResult;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null)
            loading = new MutableLiveData<>();
        return loading;
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the Application
     * context rather than from an Activity. When clearUserInfo is true, the stored user is removed
     * first; pending toasts are cleared before leaving.
     */
    public void redirectToLogin(boolean clearUserInfo) {
        if (clearUserInfo)
            userStore.clearOldUser();
        ToastUtils.clear();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }
}
