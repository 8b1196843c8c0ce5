/*
 * Drives the screens that change or verify a user's linked phone, request an SMS code, load
 * registration info and sign the user out. The constructor looks up the INewUser provider through
 * LRouter and caches its current NewUser, whose token the authenticated requests send. Each
 * request builds a body, runs on the IO scheduler and delivers its result on the main thread into
 * a LiveData. updateLinkPhone, checkOriginLinkPhone and signOutSelf all share updateResult, so an
 * observer cannot tell them apart by channel. The matching getter must be called before a response
 * arrives, because the LiveData fields are only created there.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.igexin.sdk.PushManager;

import device.DeviceUtils;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import logging.LogUtils;
import util.SpUtils;
import utils.ToastUtils;

public class ChangePhoneViewModel extends AndroidViewModel {

    /**
     * Shared API client from HttpMethods; every network call in this class goes through it.
     */
    protected CommonService commonService = HttpMethods.getCalls();
    /**
     * Snapshot of the user taken once in the constructor; later changes made through userProvider,
     * including logout, do not update this field.
     */
    private NewUser user;

    private INewUser userProvider;

    public ChangePhoneViewModel(@NonNull Application application) {
        super(application);
        Object provider = LRouter.getByJava(INewUser.class);
        if (provider instanceof INewUser) {
            userProvider = (INewUser) provider;
        }
        user = userProvider.getUser();
    }

    /**
     * Receives the results of updateLinkPhone, checkOriginLinkPhone and signOutSelf; stays null
     * until getUpdateResult is first called.
     */
    private MutableLiveData<BaseResp> updateResult;

    /**
     * Receives requestPhoneSms results; created lazily by getSmsResult.
     */
    private MutableLiveData<Resp<String>> smsResult;

    /**
     * Returns the push client id when it has one, otherwise the id saved under deviceId, and saves
     * the result back. Example: with an empty client id and nothing saved, the random UUID passed
     * as the default is returned and stored, so the next call with an empty client id returns that
     * same UUID.
     */
    private String getOrCreateDeviceId() {
        String clientId = PushManager.getInstance().getClientid(getApplication());
        if (clientId.isEmpty()) {
            clientId = SpUtils.getInstance().getString("deviceId", UUID.randomUUID().toString());
        }
        // Writing on every call keeps the stored id equal to the push client id once one becomes
        // available.
        SpUtils.getInstance().putString("deviceId", clientId);
        return clientId;
    }

    /**
     * Sends the new phone number with the verification code userKey, plus device id, IP and MAC;
     * does nothing when no user was cached. The response goes to updateResult, and failures show a
     * toast with the message from AppUtils.getErrorMessage.
     */
    public void updateLinkPhone(String number, String userKey) {
        if (user != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("linkPhone", number);
                // checkType is sent as the fixed value 2, as in the other verification requests
                // here.
                obj.put("checkType", 2);
                obj.put("checkCode", userKey);
                obj.put("deviceId", getOrCreateDeviceId());
                obj.put("ip", DeviceUtils.getIpAddress(getApplication()));
                obj.put("mac", DeviceUtils.getMacAddress(getApplication()));

                // The JSON text is sent as the request body with a JSON content type.
                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());

                // The request runs on the IO scheduler and callbacks run on the main thread, which
                // is why onSuccess may use setValue rather than postValue.
                commonService.updateLinkPhone(user.token, body)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<BaseResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Not used
                            }

                            @Override
                            public void onSuccess(BaseResp baseResp) {
                                // Requires getUpdateResult to have been called before the response
                                // arrives, since this field is created only there.
                                updateResult.setValue(baseResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showToast(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                // A JSON error stops the request with only this log entry; no result is posted.
                LogUtils.logError(e);
            }
        }
    }


    /**
     * Verifies the currently linked phone with the code in userKey, using the same device fields
     * as updateLinkPhone but without a phone number; its result also lands in updateResult.
     */
    public void checkOriginLinkPhone(String userKey) {
        if (user != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("checkType", 2);
                obj.put("checkCode", userKey);
                obj.put("deviceId", getOrCreateDeviceId());
                obj.put("ip", DeviceUtils.getIpAddress(getApplication()));
                obj.put("mac", DeviceUtils.getMacAddress(getApplication()));

                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());

                commonService.checkOriginLinkPhone(user.token, body)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<BaseResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Not used
                            }

                            @Override
                            public void onSuccess(BaseResp baseResp) {
                                updateResult.setValue(baseResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showToast(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                LogUtils.logError(e);
            }
        }
    }


    /**
     * Posts the caller's string unchanged as the body, so data must already be the JSON the SMS
     * endpoint expects; no user token is sent.
     */
    public void requestPhoneSms(String data) {
        if (commonService != null) {
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), data);
            commonService.generatePhoneSms(body)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Not used
                        }

                        @Override
                        public void onSuccess(Resp<String> stringResp) {
                            // Requires getSmsResult to have been called first.
                            smsResult.setValue(stringResp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.showToast(AppUtils.getErrorMessage(e));
                        }
                    });
        }
    }

    /**
     * Creates the LiveData on the first call and returns the same instance afterwards, exposed as
     * mutable.
     */
    public MutableLiveData<BaseResp> getUpdateResult() {
        if (updateResult == null) {
            updateResult = new MutableLiveData<>();
        }
        return updateResult;
    }

    public MutableLiveData<Resp<String>> getSmsResult() {
        if (smsResult == null) {
            smsResult = new MutableLiveData<>();
        }
        return smsResult;
    }


    private MutableLiveData<Resp<MyUserInfo>> userInfoResult;

    /**
     * Loads the user's registration info with the cached token; skipped when there is no user or
     * token. Errors are dropped, so observers of getUserInfoResult get no update on failure.
     */
    public void fetchUserInfo() {
        if (user != null && user.token != null) {
            commonService.studentRegistration(user.token)
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<MyUserInfo>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            // Not used
                        }

                        @Override
                        public void onSuccess(Resp<MyUserInfo> resp) {
                            userInfoResult.setValue(resp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Not used
                        }
                    });

        }
    }

    /**
     * Returned as read-only LiveData, unlike the getters for updateResult and smsResult.
     */
    public LiveData<Resp<MyUserInfo>> getUserInfoResult() {
        if (userInfoResult == null) {
            userInfoResult = new MutableLiveData<>();
        }
        return userInfoResult;
    }

    /**
     * Clears the user only in the provider; the cached user field is left as it is and no
     * navigation happens.
     */
    public void logout() {
        userProvider.setUser(null);
    }

    /**
     * Requests self sign-out; the phone argument is sent under the userKey field and the userKey
     * argument as checkCode. The outcome arrives through updateResult, the same channel as the
     * phone-change calls.
     */
    public void signOutSelf(String phone ,String userKey) {
        if (user != null) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("userKey", phone);
                obj.put("checkType", 2);
                obj.put("checkCode", userKey);
                obj.put("deviceId", getOrCreateDeviceId());
                obj.put("ip", DeviceUtils.getIpAddress(getApplication()));
                obj.put("mac", DeviceUtils.getMacAddress(getApplication()));

                RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());

                commonService.studentSignOutSelf(user.token, body)
                        .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<BaseResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                // Not used
                            }

                            @Override
                            public void onSuccess(BaseResp baseResp) {
                                updateResult.setValue(baseResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.showToast(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                LogUtils.logError(e);
            }
        }
    }

}
