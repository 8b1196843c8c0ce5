/*
 * Drives a login flow over the network and the stored user. loadCaptcha requests an image for an
 * ID number and phone and publishes its raw bytes in imageData. login posts those values, the
 * entered check code and a persisted device id as JSON, then publishes the server's reply in
 * loginResult. loadNewUser and saveNewUser move the user between AppPrefs and the newUser
 * LiveData. Each LiveData field is created lazily by its getter, so a screen must call
 * getImageData, getLoginResult and getNewUser before the matching request or load, because the
 * callbacks write to the fields directly.
 */
package com.edu.twohour.mvvm.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import logging.LogUtils;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.api.service.CommonService;

import app.service.ApiClient;
import app.service.AppPrefs;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;
import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import util.SpUtils;
import utils.ToastUtils;

public class LoginViewModel extends ViewModel {
    private final CommonService commonService;
    private final AppPrefs userStorage;
    private MutableLiveData<NewUser> newUser;
    private MutableLiveData<Resp<Login>> loginResult;
    private MutableLiveData<byte[]> imageData;

    /**
     * The service and the preference store come from shared accessors; the three LiveData fields
     * stay null until their getters run.
     */
    public LoginViewModel() {
        this.commonService = ApiClient.getService();
        userStorage = AppPrefs.getInstance();
    }

    /**
     * Returns the stored device id, generating and saving a random one on first use.
     */
    private String getDeviceId() {
        String deviceId = SpUtils.getInstance().getString("deviceId", "");
        // An empty default marks the first call; the new UUID is saved so that later calls, from
        // both loadCaptcha and login, send the same id.
        if (deviceId.isEmpty()) {
            deviceId = UUID.randomUUID().toString();
            SpUtils.getInstance().put("deviceId", deviceId);
        }
        return deviceId;
    }

    public void loadCaptcha(String idNumber, String linkPhone) {
        // The request runs on the io scheduler and the callbacks on the main thread, which
        // MutableLiveData.setValue requires.
        commonService.generate(getDeviceId(), idNumber, linkPhone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<ResponseBody>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull ResponseBody responseBody) {
                        try {
                            // bytes() reads the whole body at once; if that read fails, the error
                            // is only logged and imageData keeps its previous value.
                            imageData.setValue(responseBody.bytes());
                        } catch (IOException e) {
                            LogUtils.error(e);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * Publishes the user held in AppPrefs if there is one, and leaves the LiveData untouched when
     * there is none.
     */
    public void loadNewUser() {
        NewUser newUser = userStorage.getUser();
        if (newUser != null) {
            this.newUser.setValue(newUser);
        }
    }

    public LiveData<NewUser> getNewUser() {
        if (newUser == null) {
            newUser = new MutableLiveData<>();
        }
        return newUser;
    }

    public LiveData<Resp<Login>> getLoginResult() {
        if (loginResult == null) {
            loginResult = new MutableLiveData<>();
        }
        return loginResult;
    }

    public LiveData<byte[]> getImageData() {
        if (imageData == null) {
            imageData = new MutableLiveData<>();
        }
        return imageData;
    }

    public void login(String idNumber, String linkPhone, String checkCode) {
        JSONObject json = new JSONObject();
        try {
            json.put("idNumber", idNumber);
            json.put("linkPhone", linkPhone);
            json.put("checkCode", checkCode);
            // checkType, terminalType and bizCode are fixed values sent with every login,
            // alongside the same device id used for the image request.
            json.put("checkType", 1);
            json.put("deviceId", getDeviceId());
            json.put("bizCode", "safetyEducation");
            json.put("terminalType", 2);

            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
            commonService.login(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<Login>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Resp<Login> resp) {
                            // The reply is published whether or not it reports success, so
                            // observers must inspect the Resp themselves; a transport error only
                            // shows a toast and leaves loginResult unchanged.
                            loginResult.setValue(resp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(AppUtils.getErrorMessage(e));
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and nothing is published.
            LogUtils.error(e);
        }
    }

    /**
     * Does nothing unless getNewUser has already created the LiveData and the argument is
     * non-null; in either case the user is neither saved nor published.
     */
    public void saveNewUser(NewUser newUser) {
        if (this.newUser != null && newUser != null) {
            userStorage.saveUser(newUser);
            this.newUser.setValue(newUser);
        }
    }
}
