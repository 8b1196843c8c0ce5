/*
 * Handles changing the user's linked phone. sendPhoneSms requests an SMS code,
 * checkOriginLinkPhone verifies a code, and updateLinkPhone submits the new number with its code.
 * The check and update calls build a JSON body that also carries a persisted device id and the
 * device's IP and MAC address. Both report into the same updatePhoneResult, while SMS replies go
 * to smsResult. The user is read once at construction, and the two phone calls do nothing without
 * one. Request failures only show a toast and never reach the LiveData.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.api.service.CommonService;

import app.service.ApiClient;

import logging.LogUtils;

import device.DeviceUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import util.SpUtils;
import utils.ToastUtils;

public class ChangePhoneViewModel extends AndroidViewModel {

    protected CommonService service;

    private INewUser accountService;
    /**
     * Taken from INewUser once in the constructor. Later changes to the stored user are not picked
     * up.
     */
    private com.edu.common.model.entity.NewUser user;

    // 更新结果
    private MutableLiveData<BaseResp> updatePhoneResult;

    // 短信发送验证码返回
    private MutableLiveData<Resp<String>> smsResult;

    public ChangePhoneViewModel(@NonNull Application application) {
        super(application);
        this.service = ApiClient.getService();
        this.accountService = LRouter.getByJava(INewUser.class);
        this.user = accountService.getUser();
    }

    // 生成手机唯一id
    private String generateDeviceId() {
        // Reads the stored "deviceId", using a fresh random UUID as the default, then writes the
        // result back. On first use the new UUID is saved. Every later call returns that saved
        // value, because a stored value wins over the new default.
        String existedDeviceId = SpUtils.getInstance().getString("deviceId", UUID.randomUUID().toString());
        SpUtils.getInstance().putString("deviceId", existedDeviceId);
        return existedDeviceId;
    }

    public void updateLinkPhone(String phone, String code) {
        if (user != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("linkPhone", phone);
                object.put("checkType", 2);
                object.put("checkCode", code);
                object.put("deviceId", generateDeviceId());
                object.put("ip", DeviceUtils.getIpAddress(getApplication()));
                object.put("mac", DeviceUtils.getMacAddress(getApplication()));
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString());
                // The token goes alongside the JSON body. The reply is posted unchanged to
                // updatePhoneResult, which getUpdatePhoneResult must have created first.
                service.updateLinkPhone(user.token, requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<BaseResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(BaseResp resp) {
                                updatePhoneResult.setValue(resp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                // If building the JSON throws, no request is sent and the error is only logged, so
                // observers receive no value.
                LogUtils.logError(e);
            }
        }
    }

    /**
     * Sends the same body as updateLinkPhone minus linkPhone, and posts to the same
     * updatePhoneResult. An observer cannot tell from the value alone which of the two calls it
     * answers.
     */
    public void checkOriginLinkPhone(String code) {
        if (user != null) {
            JSONObject object = new JSONObject();
            try {
                object.put("checkType", 2);
                object.put("checkCode", code);
                object.put("deviceId", generateDeviceId());
                object.put("ip", DeviceUtils.getIpAddress(getApplication()));
                object.put("mac", DeviceUtils.getMacAddress(getApplication()));
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString());
                service.checkOriginLinkPhone(user.token, requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<BaseResp>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                            }

                            @Override
                            public void onSuccess(BaseResp resp) {
                                updatePhoneResult.setValue(resp);

                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                LogUtils.logError(e);
            }
        }
    }

    // 发送短信
    public void sendPhoneSms(String jsonStr) {
        // Needs no user or token, only the service. The caller supplies the whole JSON body, and
        // the reply goes to smsResult.
        if (service != null) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonStr);
            service.generatePhoneSms(requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(Resp<String> resp) {
                            smsResult.setValue(resp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(AppUtils.getErrorMessage(e));
                        }
                    });
        }
    }

    public MutableLiveData<BaseResp> getUpdatePhoneResult() {
        if (updatePhoneResult == null) {
            updatePhoneResult = new MutableLiveData<>();
        }
        return updatePhoneResult;
    }

    public MutableLiveData<Resp<String>> getSmsResult() {
        if (smsResult == null) {
            smsResult = new MutableLiveData<>();
        }
        return smsResult;
    }
}
