/*
 * Drives registration and password updates. It requests SMS codes and a Wx QR code, fetches the
 * list of ID types, uploads a compressed ID photo for an IdPhotoTextBean, and submits registration
 * or password forms as JSON bodies through CommonService. Every form and verification request also
 * carries a device id kept in SpUtils, plus the IP and MAC address from DeviceUtils. Results land
 * in LiveData fields that the getters create on first use, so the screen must fetch each LiveData
 * before triggering its request. The three form submissions also raise and lower the shared
 * loadingState around their call.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;
import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.IdPhotoTextBean;
import com.brilaza.systemjx.model.entity.Item;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewCommonService;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;

import device.DeviceUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.DeviceId;

import logging.LogUtils;
import utils.ToastUtils;
import util.SpUtils;

public class RegViewModel extends AndroidViewModel {

    private CommonService service;
    private MutableLiveData<Resp<List<Item>>> idTypeList;
    /**
     * Pairs the server response with the (idNumber, linkPhone) that were submitted, so the
     * observer can carry on with those values without keeping its own copy.
     */
    private MutableLiveData<Pair<Resp<Object>, Pair<String, String>>> registerResult;
    /**
     * Shared by updatePwd, register and registerWithIdCard; it is true while one of them is in
     * flight.
     */
    private MutableLiveData<Boolean> loadingState;
    private MutableLiveData<Resp<IdPhotoTextBean>> idPhotoText;
    private MutableLiveData<Resp<String>> smsResult;
    private INewCommonService commonService;
    private MutableLiveData<BaseResp> updatePwdResult;
    /**
     * Filled by loadWxQrCode from a background thread, which is why only postValue is used on it.
     */
    private MutableLiveData<Resp<String>> wxResult;

    public RegViewModel(@NonNull Application application) {
        super(application);
        service = HttpMethods.getCalls();
        commonService = (INewCommonService) LRouter.getByJava(INewCommonService.class);
    }

    public MutableLiveData<BaseResp> getUpdatePwdResult() {
        if (updatePwdResult == null) {
            updatePwdResult = new MutableLiveData<>();
        }
        return updatePwdResult;
    }

    public LiveData<Resp<String>> getWxResult() {
        if (wxResult == null) {
            wxResult = new MutableLiveData<>();
        }
        return wxResult;
    }

    /**
     * Sends a password update keyed by the phone number. The new password and its confirmation go
     * to the server as separate fields, and this method does not compare them.
     */
    public void updatePwd(String idNumber, String linkPhone, String password, String confirm, String checkCode) {

        JSONObject jo = new JSONObject();
        try {
            // linkPhone is sent twice, as userKey and as linkPhone. Android's JSONObject.put
            // removes the key when the value is null, so a null argument is left out of the body
            // rather than sent as null.
            jo.put("userKey", linkPhone);
            jo.put("idNumber", idNumber);
            jo.put("linkPhone", linkPhone);
            jo.put("newPwd", password);
            jo.put("confirmLoginPassword", confirm);
            // The same checkType 2 is used by register; registerWithIdCard sends 3 instead.
            jo.put("checkType", 2);
            jo.put("checkCode", checkCode);
            jo.put("deviceId", getDeviceId());
            jo.put("ip", DeviceUtils.getIpAddress(getApplication()));
            jo.put("mac", DeviceUtils.getMacAddress(getApplication()));
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jo.toString());
            service.updatePwd(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::showUpdatePwdLoading)
                    .doFinally(this::hideUpdatePwdLoading)
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(BaseResp baseResp) {
                            // Writes the field directly, so getUpdatePwdResult must have been
                            // called first.
                            updatePwdResult.setValue(baseResp);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            String errorMessage = AppUtils.getErrorMessage(throwable);
                            ToastUtils.show(errorMessage);
                        }
                    });
        } catch (JSONException e) {
            // A JSONException from put is only logged. In that case no request is sent and
            // loadingState is never raised.
            LogUtils.error(e);
        }
    }


    /**
     * All three show/hide pairs post to the same loadingState. With overlapping requests, the
     * first to finish sets it back to false while the others still run.
     */
    private void showUpdatePwdLoading(Disposable disposable) throws Throwable {
        loadingState.postValue(true);
    }

    private void hideUpdatePwdLoading() throws Throwable {
        loadingState.postValue(false);
    }


    /**
     * Password-based registration: sends the full profile, both passwords and the checkCode with
     * checkType 2 to service.register, with null strings left out as in updatePwd.
     */
    public void register(int idNumberType, String idNumber, String linkPhone, String driverType, String areaCode,
                         String userRealName, String headPhotoUrl, int sex, String loginPassword, String confirmPassword, String checkCode) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("userKey", linkPhone);
            jo.put("idNumberType", idNumberType);
            jo.put("idNumber", idNumber);
            jo.put("linkPhone", linkPhone);
            jo.put("driverType", driverType);
            jo.put("areaCode", areaCode);
            jo.put("userRealName", userRealName);
            jo.put("headPhotoUrl", headPhotoUrl);
            jo.put("sex", sex);
            jo.put("loginPassword", loginPassword);
            jo.put("confirmPassword", confirmPassword);
            jo.put("checkType", 2);
            jo.put("checkCode", checkCode);
            jo.put("deviceId", getDeviceId());
            jo.put("ip", DeviceUtils.getIpAddress(getApplication()));
            jo.put("mac", DeviceUtils.getMacAddress(getApplication()));
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jo.toString());
            service.register(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::showRegisterLoading)
                    .doFinally(this::hideRegisterLoading)
                    .subscribe(new SingleObserver<Resp<Object>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(Resp<Object> resp) {
                            // idNumber and linkPhone are captured from the arguments, so each
                            // result arrives tagged with the identity that was submitted.
                            registerResult.setValue(Pair.create(resp, Pair.create(idNumber, linkPhone)));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            String errorMessage = AppUtils.getErrorMessage(throwable);
                            ToastUtils.show(errorMessage);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.error(e);
        }

    }

    /**
     * ID-card registration: like register, but it sends no userKey and no passwords, adds
     * idNumberPhotoUrl, uses checkType 3 and posts to service.register2. Its result shares
     * registerResult with register, so one observer handles both flows.
     */
    public void registerWithIdCard(int idNumberType, String idNumber, String linkPhone, String driverType, String areaCode,
                                   String userRealName, String headPhotoUrl, int sex, String checkCode, String idNumberPhotoUrl) {

        JSONObject jo = new JSONObject();
        try {
            jo.put("idNumberPhotoUrl", idNumberPhotoUrl);
            jo.put("idNumberType", idNumberType);
            jo.put("idNumber", idNumber);
            jo.put("linkPhone", linkPhone);
            jo.put("driverType", driverType);
            jo.put("areaCode", areaCode);
            jo.put("userRealName", userRealName);
            jo.put("headPhotoUrl", headPhotoUrl);
            jo.put("sex", sex);
            jo.put("checkType", 3);
            jo.put("checkCode", checkCode);
            jo.put("deviceId", getDeviceId());
            jo.put("ip", DeviceUtils.getIpAddress(getApplication()));
            jo.put("mac", DeviceUtils.getMacAddress(getApplication()));
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jo.toString());
            service.register2(body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::showRegister2Loading)
                    .doFinally(this::hideRegister2Loading)
                    .subscribe(new SingleObserver<Resp<Object>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(Resp<Object> resp) {
                            registerResult.setValue(Pair.create(resp, Pair.create(idNumber, linkPhone)));
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            String errorMessage = AppUtils.getErrorMessage(throwable);
                            ToastUtils.show(errorMessage);
                        }
                    });
        } catch (JSONException e) {
            LogUtils.error(e);
        }

    }

    private void showRegisterLoading(Disposable disposable) throws Throwable {
        loadingState.postValue(true);
    }

    private void hideRegisterLoading() throws Throwable {
        loadingState.postValue(false);
    }

    private void showRegister2Loading(Disposable disposable) throws Throwable {
        loadingState.postValue(true);
    }

    private void hideRegister2Loading() throws Throwable {
        loadingState.postValue(false);
    }

    /**
     * Requires getIdTypeList to have been called so that idTypeList exists; the whole Resp is
     * forwarded whether or not it reports success.
     */
    public void loadIdTypes() {
        service.getIdTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> itemList) {
                        idTypeList.setValue(itemList);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // On failure a toast shows the extracted message, and idTypeList keeps its
                        // previous value.
                        String errorMessage = AppUtils.getErrorMessage(throwable);
                        ToastUtils.show(errorMessage);
                    }
                });
    }

    public LiveData<Pair<Resp<Object>, Pair<String, String>>> getRegisterResult() {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        return registerResult;
    }

    public LiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    public MutableLiveData<Resp<IdPhotoTextBean>> getIdPhotoText() {
        if (idPhotoText == null) {
            idPhotoText = new MutableLiveData<>();
        }
        return idPhotoText;
    }

    public LiveData<Resp<List<Item>>> getIdTypeList() {
        if (idTypeList == null) {
            idTypeList = new MutableLiveData<>();
        }
        return idTypeList;
    }

    public void sendSms(String mobile, String type) {
        // Does nothing when HttpMethods returned no service. The device id, IP and MAC are read on
        // the calling thread while the request is being built, before subscribeOn takes effect.
        if (service != null) {
            service.generateSms(mobile, type,
                            getDeviceId(),
                            DeviceUtils.getIpAddress(getApplication()),
                            DeviceUtils.getMacAddress(getApplication()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(Resp<String> stringResp) {
                            // Writes the field directly, so getSmsResult must have been called
                            // first.
                            smsResult.setValue(stringResp);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            String errorMessage = AppUtils.getErrorMessage(throwable);
                            ToastUtils.show(errorMessage);
                        }
                    });
        }
    }

    public void loadWxQrCode(String mobile) {
        if (service != null) {

            // fromCallable defers buildWxParams until subscription. With subscribeOn(io), the
            // device id, IP and MAC lookups therefore run on a background thread instead of the
            // caller's.
            Single.fromCallable(() -> buildWxParams(mobile))
                    .flatMap(s -> {
                        // Only params[1] to params[3] are read. mobile is passed separately, so
                        // params[0] just mirrors it.
                        return generateWx(mobile, s);
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<String> stringResp) {
                            wxResult.postValue(stringResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable throwable) {

                            ToastUtils.show(AppUtils.getErrorMessage(throwable));
                        }
                    });
        }
    }

    /**
     * Returns {mobile, deviceId, ip, mac}. generateWx reads these entries by index, so the order
     * must stay as it is.
     */
    private String[] buildWxParams(String mobile) throws Exception {

        return new String[]{mobile,
                getDeviceId(),
                DeviceUtils.getIpAddress(getApplication()),
                DeviceUtils.getMacAddress(getApplication())};
    }

    /**
     * Maps the prepared array onto the service's argument order: device id, then IP, then MAC.
     */
    private SingleSource<Resp<String>> generateWx(String mobile, String[] params) throws Throwable {
        return service.generateWx(mobile,
                params[1],
                params[2],
                params[3]);
    }


    public MutableLiveData<Resp<String>> getSmsResult() {
        if (smsResult == null) {
            smsResult = new MutableLiveData<>();
        }
        return smsResult;
    }

    public void uploadIdPhoto(String token, File file) {

        // Compression runs inside fromCallable, so with subscribeOn(io) the file is read and
        // shrunk off the main thread. The resulting bytes then feed getIdCardText in the flatMap.
        Single.fromCallable(() -> new Compressor(file, false).compressToBytes())
                .flatMap(s -> {
                    return getIdCardText(token, s);
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<IdPhotoTextBean>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Resp<IdPhotoTextBean> stringResp) {
                        // Writes the field directly, so getIdPhotoText must have been called
                        // first.
                        idPhotoText.setValue(stringResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable throwable) {

                        ToastUtils.show(AppUtils.getErrorMessage(throwable));
                    }
                });
    }

    private SingleSource<Resp<IdPhotoTextBean>> getIdCardText(String token, byte[] s) throws Throwable {
        JSONObject jo = new JSONObject();

        // NO_WRAP keeps the Base64 text on one line. The request body is that bare Base64 string,
        // sent under a JSON media type.
        String encodedImage = Base64.encodeToString(s, Base64.NO_WRAP);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), encodedImage);
        return service.getIdCardPhotoText(token, body);
    }

    // Returns the stored device id, generating and saving one on first use.
    private String getDeviceId() {
        // Every request builder in this class reads the id through here, so all requests carry the
        // same value until the stored preference is cleared.
        String id = SpUtils.getInstance().getString("deviceId", "");
        if (id.isEmpty()) {
            id = DeviceId.getDeviceId();
            SpUtils.getInstance().put("deviceId", id);
        }
        return id;
    }
}
