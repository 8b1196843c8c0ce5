/*
 * Handles a face comparison and records study progress for the current user. detectFace compresses
 * a photo on the io scheduler, sends it together with a face id and a face type, and posts the
 * server response to faceDetectResult. saveStudyTime reports a study time and posts to
 * studyTimesResult. clearUserCache and saveVideoState act only on local storage. Both result
 * LiveData are created lazily by their getters, so each getter must be called before its request
 * is made, because the observers write to the fields directly.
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
import com.brilaza.twohour.mvvm.model.entity.FaceDetect;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.VideoState;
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

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class FaceDetectViewModel extends AndroidViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;
    private OldUser currentUser;

    private MutableLiveData<Resp<FaceDetect>> faceDetectResult;
    private MutableLiveData<Resp<String>> studyTimesResult;

    public FaceDetectViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        currentUser = userStore.getOldUser();
        if (currentUser == null)
            redirectToLogin(false);
    }

    /**
     * Compresses the photo into one fixed cache file, which each call overwrites. It also fills
     * slot 0 of the array with the file's request body, so the next stage can use that body
     * without building it again. A bad path or a compression failure throws, and detectFace
     * reports this through onError.
     */
    private File compressToFile(String photoPath, RequestBody[] bodys) throws Exception {
        File newPhoto = new File(getApplication().getCacheDir(), "test.jpg");
        File photo = new File(photoPath);
        Compressor compressor = new Compressor(photo, false);
        compressor.compressToFile(newPhoto);

        bodys[0] = RequestBody.create(MediaType.parse("application/otcet-stream"), newPhoto);
        return newPhoto;
    }

    /**
     * Takes a fresh timestamp and sends six text parts plus the photo under the part name
     * photoByte. It reads bodys[0], so it must run after compressToFile has filled it. If no user
     * was loaded, reading the token throws, and the error reaches onError.
     */
    private SingleSource requestFaceToFace(String faceId, String faceType, RequestBody[] bodys, File newPhoto) throws Throwable {
        String timestamp = Api.getTimeStamp();

        RequestBody appKeyBody = RequestBody.create(MediaType.parse("multipart/form-data"),"android");
        RequestBody appSecretBody = RequestBody.create(MediaType.parse("multipart/form-data"), "YOUR_APP_KEY");
        RequestBody timeStampBody = RequestBody.create(MediaType.parse("multipart/form-data"), timestamp);
        RequestBody tokenBody = RequestBody.create(MediaType.parse("multipart/form-data"), currentUser.token);
        RequestBody faceIdBody = RequestBody.create(MediaType.parse("multipart/form-data"), faceId);
        RequestBody faceTypeBody = RequestBody.create(MediaType.parse("multipart/form-data"), faceType);
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("photoByte", newPhoto.getName(), bodys[0]);
        return commonService.faceToFace(appKeyBody, appSecretBody, timeStampBody, tokenBody, faceIdBody, faceTypeBody, photoPart);
    }

    /**
     * The one-element array carries the request body from the compression step to the upload step,
     * since the lambdas cannot reassign a local variable.
     */
    public void detectFace(String faceId, String faceType, String photoPath) {
        RequestBody[] bodys = new RequestBody[1];
        Single.fromCallable(() -> compressToFile(photoPath, bodys))
                .flatMap(file -> requestFaceToFace(faceId, faceType, bodys, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceDetect>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<FaceDetect> result) {
                        // The response is passed on unchanged; success or rejection is left for
                        // the observer to tell apart.
                        faceDetectResult.setValue(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure in the chain, from compression or from the network, is
                        // wrapped as a network-error response with a readable message.
                        faceDetectResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }

    public LiveData<Resp<FaceDetect>> getFaceDetectResult() {
        if (faceDetectResult == null)
            faceDetectResult = new MutableLiveData<>();
        return faceDetectResult;
    }

    public LiveData<Resp<String>> getStudyTimesResult() {
        if (studyTimesResult == null)
            studyTimesResult = new MutableLiveData<>();
        return studyTimesResult;
    }

    public void redirectToLogin(boolean clearUserInfo) {
        if (clearUserInfo)
            userStore.clearOldUser();
        ToastUtils.clear();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Removes only the stored video state; the logged-in user stays.
     */
    public void clearUserCache() {
        userStore.clearVideoState();
    }

    /**
     * The token is read while the call is being built, on the caller's thread, so this must only
     * be called once a user has been loaded. The fixed arguments are sent exactly as written. Both
     * outcomes go to studyTimesResult.
     */
    public void saveStudyTime(String studyTime) {
        commonService.saveStudyTimes("android", "YOUR_APP_KEY", Api.getTimeStamp(), currentUser.token, "A", "1", studyTime).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<String> stringResp) {
                        studyTimesResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        studyTimesResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }

    /**
     * Stores the state locally only; nothing is sent to the server here.
     */
    public void saveVideoState(String videoId, int state) {
        userStore.setVideoState(new VideoState(videoId, state));
    }
}
