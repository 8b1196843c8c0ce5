/*
 * Drives the login screen by sending login, code-generation, update, style, location and lookup
 * requests through routed service interfaces and an HTTP call factory, then publishing each reply
 * into a LiveData the screen observes. Every request runs on the IO scheduler; most switch back to
 * the main thread and call setValue, while fetchWxCode stays on the IO thread and uses postValue.
 * The LiveData fields are created lazily by their getters, so a screen must call the matching
 * getter before starting a request whose reply writes to that field. A device id and a
 * login-device string are built on demand and kept in SpUtils, the key-value store these methods
 * share.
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
import com.brilaza.systemjx.model.entity.AppStyleBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewCommonService;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.api.service.IOldUser;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.OldUser;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.ResultMapLocationInfoBean;
import com.edu.common.model.entity.Update;
import com.edu.common.model.entity.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import device.DeviceUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import app.config.DeviceId;

import app.signing.SignInterceptor;

import logging.LogUtils;

import util.BodyCodec;
import util.SpUtils;
import utils.ToastUtils;

public class LoginViewModel extends AndroidViewModel {

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Services are looked up once, when the view model is built; several methods test them for
     * null before use and silently do nothing when one is missing.
     */
    private INewCommonService newCommonService = LRouter.getByJava(INewCommonService.class);
    private INewUser newUserService = LRouter.getByJava(INewUser.class);

    private IOldUser oldUserService = LRouter.getByJava(IOldUser.class);
    private CommonService commonService = HttpMethods.getCalls();

    /**
     * Each holder stays null until its getter runs; the request callbacks write into these fields
     * but never create them.
     */
    private MutableLiveData<Resp<UserInfo>> userInfoResult;
    private MutableLiveData<Resp<Login>> loginResult;
    /**
     * Shared by generateQrCode and generateSms, so an observer of getCodeLiveData receives both
     * kinds of reply on the same stream.
     */
    private MutableLiveData<Resp<String>> codeResult;
    private MutableLiveData<Resp<String>> wxCodeResult;
    private MutableLiveData<Update> updateResult;
    private MutableLiveData<ResultMapLocationInfoBean> locationResult;
    private MutableLiveData<Resp<List<Item>>> idTypeResult;
    private MutableLiveData<OldUser> oldUserData;
    private MutableLiveData<NewUser> newUserData;


    /**
     * Returns the persisted device id, so every request from this install reports the same value.
     * An empty stored value counts as missing and triggers generation.
     */
    private String getDeviceId(){
        String deviceId = SpUtils.getInstance().getString("deviceId", "");
        //如果deviceId没有初始化则初始化，初始化只执行一次
        if (deviceId.isEmpty()) {
            deviceId = DeviceId.getDeviceId();
            SpUtils.getInstance().put("deviceId", deviceId);
        }
        return deviceId;
    }
    /**
     * Stores the prefix "Android;133;" plus the current IP and a trailing semicolon under
     * "loginDevice". The returned value repeats that prefix and appends the current local time
     * formatted as yyyy-MM-dd HH:mm:ss. The IP is read twice, so the stored and returned strings
     * can differ if the address changes between the reads.
     */
    private String buildLoginDevice() {
        SpUtils.getInstance().put("loginDevice", "Android;133;" + DeviceUtils.getIpAddress(getApplication()) +";");
        return "Android;133;" + DeviceUtils.getIpAddress(getApplication()) +";"+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(System.currentTimeMillis());
    }



    /**
     * Lazily creates the holder on first call and returns the same instance afterwards; the
     * getters below follow the same pattern.
     */
    public LiveData<Resp<UserInfo>> getUserInfoLiveData() {
        if (userInfoResult == null) {
            userInfoResult = new MutableLiveData<>();
        }
        return userInfoResult;
    }
    public  LiveData<Resp<Login>> getLoginLiveData(){
        if (loginResult == null) {
            loginResult = new MutableLiveData<>();
        }
        return loginResult;
    }

    public LiveData<Resp<String>> getWxCodeLiveData(){
        if (wxCodeResult == null) {
            wxCodeResult = new MutableLiveData<>();
        }
        return wxCodeResult;
    }

    /**
     * 人脸登录
     */
    public void faceLogin(String user, String psw, String token) {
        // When commonService is null the call is a no-op, with no toast and no LiveData update.
        if (commonService != null) {
            JSONObject params = new JSONObject();
            try {
                // The same user string is sent as both the login account and the ID number.
                params.put("loginAccount", user);
                params.put("loginPassword", psw);
                params.put("idNumber", user);

                params.put("checkCode", token);
                params.put("checkType", 1);

                params.put("bizCode", "safetyEducation");
                params.put("terminalType", 2);
                params.put("checkStudentRegistion","student.validation=yes");

                params.put("loginDevice", buildLoginDevice());
                params.put("deviceId", getDeviceId());
                params.put("ip", DeviceUtils.getIpAddress(getApplication()));
                params.put("mac", DeviceUtils.getMacAddress(getApplication()));
                // Concatenating with an empty string calls JSONObject.toString, giving compact
                // JSON for the request body.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params + "");
                commonService.faceLogin(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Resp<Login>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Resp<Login> loginResp) {
                                // Runs on the main thread because of observeOn, so setValue is
                                // allowed. loginResult must already exist through
                                // getLoginLiveData.
                                loginResult.setValue(loginResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // On failure only a toast is shown; loginResult keeps its previous
                                // value.
                                ToastUtils.show(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                // Only the put calls can throw here; the error is logged and no request is sent.
                LogUtils.error(e);
            }
        }
    }

    /**
     * 证件号登录
     */
    public void registLogin( String user, String idType, String token) {
        // Unlike faceLogin, this sends the ID number with its type instead of a password, together
        // with a different checkType.
        if (commonService != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("bizCode", "safetyEducation");
                params.put("idNumber", user);
                params.put("idNumberType", idType);

                params.put("checkCode", token);
                params.put("checkType", 3);

                params.put("loginDevice", buildLoginDevice());
                params.put("deviceId", getDeviceId());
                params.put("checkStudentRegistion","student.validation=yes");

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params + "");
                commonService.registLogin(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Resp<Login>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<Login> loginResp) {
                        loginResult.setValue(loginResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });

            } catch (JSONException e) {
                LogUtils.error(e);
            }
        }
    }

    /**
     * Acts only when getNewUserLiveData has already created the holder, the user is non-null and
     * the routed service exists; otherwise nothing is saved. The user is saved, its token is
     * stored, and then observers are notified.
     */
    public void saveNewUser(NewUser user){
        if(newUserData!=null&&user!=null&&newUserService!=null){
            newUserService.saveUser(user);
            // The token goes under "token" in SpUtils, separately from the service's own copy of
            // the user.
            SpUtils.getInstance().put("token", user.token);
            newUserData.setValue(user);
        }
    }

    /**
     * Same guard as saveNewUser, but no token is written to SpUtils.
     */
    public void saveOldUser(OldUser user){
        if(oldUserData!=null&&user!=null&&oldUserService!=null){
            oldUserService.setUser(user);
            oldUserData.setValue(user);
        }
    }
    /**
     * 短信验证码登录
     *
     * @param user  登录账号
     * @param token 验证码
     */
    public void smsLogin( String user, String token) {
        // The account is sent as "userKey" rather than as an ID number, alongside the SMS code and
        // its own checkType.
        if (commonService != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("userKey", user);
                params.put("checkCode", token);

                params.put("checkType", 2);
                params.put("loginDevice", buildLoginDevice());
                params.put("deviceId", getDeviceId());
                params.put("checkStudentRegistion","student.validation=yes");

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params + "");
                commonService.smsLogin(requestBody)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Resp<Login>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Resp<Login> loginResp) {
                                loginResult.setValue(loginResp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                LogUtils.error(e);
            }
        }
    }

    public void checkUpdate() {
        // There is no null check on commonService here. Failures are dropped without a toast, and
        // updateResult must have been created through getUpdateLiveData first.
        commonService.update()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Update>() {
                               @Override
                               public void onSubscribe(Disposable d) {
                               }
                               @Override
                               public void onSuccess(Update response) {
                                   updateResult.setValue(response);
                               }
                               @Override
                               public void onError(Throwable e) {
                               }
                           }
                );
    }

    public void fetchAppStyle() {
        // The body is a JSON object with two keys, "authKey" holding the encoded string and "ak"
        // holding the client id.
        HashMap<String, String> headerMap = new HashMap<>();
        // The plain text is colon-joined: a fixed prefix, the client id and the stored device id.
        // It reads "deviceId" directly instead of calling getDeviceId, so no id is created here.
        String sk = BodyCodec.encode("issueHelper:Android:133:" + SignInterceptor.clientId + ":" + SpUtils.getInstance().get("deviceId"));
        headerMap.put("authKey", sk);
        headerMap.put("ak", SignInterceptor.clientId);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(headerMap));
        newCommonService.appStyle(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> apiResponse) {
                        // Only a successful reply with non-empty data is processed; anything else
                        // leaves the stored style untouched.
                        if (apiResponse.success && apiResponse.data != null && apiResponse.data.length() > 0) {
                            //处理获取风格结果
                            String style = BodyCodec.decode(apiResponse.data);
                            AppStyleBean appStyleBean = new Gson().fromJson(style, new TypeToken<AppStyleBean>() {
                            }.getType());
                            if (appStyleBean != null) {
                                SpUtils.getInstance().put("sk", appStyleBean.selection);
                                SpUtils.getInstance().put("appStyle", appStyleBean.style);
                            }
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                    }
                });
    }

    /**
     * Sends the device id, IP and MAC; the reply is published to codeResult, which getCodeLiveData
     * must have created.
     */
    public void generateQrCode() {
        if (newCommonService != null) {
            commonService.generate(getDeviceId(),
                    DeviceUtils.getIpAddress(getApplication()),
                    DeviceUtils.getMacAddress(getApplication()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<String> stringResp) {
                            codeResult.setValue(stringResp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(AppUtils.getErrorMessage(e));
                        }
                    });
        }
    }

    public void generateSms(String phone) {
        if (commonService != null) {
            // The second argument is passed as null; the phone number and device details fill the
            // others.
            commonService.generateSms(phone,null,
                    getDeviceId(),
                    DeviceUtils.getIpAddress(getApplication()),
                    DeviceUtils.getMacAddress(getApplication()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<String> stringResp) {
                            codeResult.setValue(stringResp);
                        }

                        @Override
                        public void onError(Throwable e) {
                            ToastUtils.show(AppUtils.getErrorMessage(e));
                        }
                    });
        }
    }

    public void fetchWxCode(String userKey) {
        if (newCommonService != null) {
            // Building the parameters inside fromCallable defers the device-id, IP and MAC reads
            // until subscription, so they run on the IO thread.
            Single.fromCallable(() -> buildWxParams(userKey)
            )
                    .flatMap(params -> requestWxCode(userKey, params))
                    .subscribeOn(Schedulers.io())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<String> stringResp) {
                            // postValue is needed because this callback is off the main thread;
                            // setValue would throw there.
                            wxCodeResult.postValue(stringResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                           ToastUtils.show(AppUtils.getErrorMessage(e));
                        }
                    });
        }
    }

    /**
     * Order matters: requestWxCode reads indexes 1 to 3, which are the device id, the IP and the
     * MAC.
     */
    private String[] buildWxParams(String userKey) throws Exception {
        String deviceId = getDeviceId();
        return new String[]{userKey, deviceId, DeviceUtils.getIpAddress(getApplication()), DeviceUtils.getMacAddress(getApplication())};
    }

    /**
     * Returns the raw SingleSource type so flatMap accepts it as the Single of Resp<String>
     * expected downstream. Index 0 of params is not used because userKey is passed directly.
     */
    private SingleSource requestWxCode(String userKey, String[] params) throws Throwable {
        return newCommonService.generateWx(userKey, params[1], params[2], params[3]);
    }


    /**
     * Returns the mutable type, so callers can also write to the stream that both code-generation
     * calls use.
     */
    public MutableLiveData<Resp<String>> getCodeLiveData() {

        if (codeResult == null) {
            codeResult = new MutableLiveData<>();
        }

        return codeResult;
    }

    public void loadIdTypes() {
        // There is no null check on newCommonService here; the reply goes to idTypeResult, which
        // getIdTypeLiveData must have created.
        newCommonService.getIdTypeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Resp<List<Item>>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(Resp<List<Item>> listResp) {
                idTypeResult.setValue(listResp);

            }

            @Override
            public void onError(Throwable e) {
                ToastUtils.show(AppUtils.getErrorMessage(e));
            }
        });
    }

    public LiveData<Resp<List<Item>>> getIdTypeLiveData() {
        if (idTypeResult == null) {
            idTypeResult = new MutableLiveData<>();

        }
        return idTypeResult;
    }


    public void refreshNewUser(){
        if(newUserService!=null){
            // Reads the user the service currently holds. A null user leaves newUserData
            // unchanged, and newUserData must already exist through getNewUserLiveData.
            NewUser newUser = newUserService.getUser();
            if(newUser!=null){
                newUserData.setValue(newUser);
            }
        }
    }

    public LiveData<NewUser> getNewUserLiveData(){
        if(newUserData==null){
            newUserData = new MutableLiveData<>();
        }
        return newUserData;
    }

    public void refreshOldUser(){
        if(oldUserService!=null){
            // Mirrors refreshNewUser for the old-user service and requires getOldUserLiveData to
            // have run.
            OldUser oldUser = oldUserService.getUser();
            if(oldUser!=null){
                oldUserData.setValue(oldUser);
            }
        }
    }

    public LiveData<OldUser> getOldUserLiveData(){
        if(oldUserData==null){
            oldUserData = new MutableLiveData<>();
        }
        return oldUserData;
    }


    public void reportLocation(double latitude, double longitude) {
        if (newCommonService != null) {
            JSONObject params = new JSONObject();
            try {
                params.put("token", "I am a crazy tester!目标是BUG必须死");
                // "%.6f" rounds to six decimals using the default locale, for example 31.2304
                // becomes "31.230400"; the decimal separator follows the device locale.
                params.put("latitude", String.format("%.6f", latitude));
                params.put("longitude", String.format("%.6f", longitude));

                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), params + "");
                // The coordinates are sent as the same six-decimal strings used in params.
                newCommonService.getLocation(String.format("%.6f", latitude),String.format("%.6f",longitude))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SingleObserver<Resp<ResultMapLocationInfoBean>>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Resp<ResultMapLocationInfoBean> stringResp) {
                                // Only the data part of the reply is published; the success flag
                                // and message are not passed on, so observers can receive null.
                                locationResult.setValue(stringResp.data);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(AppUtils.getErrorMessage(e));
                            }
                        });
            } catch (JSONException e) {
                LogUtils.error(e);
            }
        }
    }


    public LiveData<ResultMapLocationInfoBean> getLocationLiveData() {
        if (locationResult == null) {
            locationResult = new MutableLiveData<>();
        }

        return locationResult;
    }


    public LiveData<Update> getUpdateLiveData(){
        if (updateResult == null) {
            updateResult = new MutableLiveData<>();
        }

        return updateResult;
    }

    public void loadStudent(String userName) {
        // There is no null check on commonService, and failures are dropped without a toast. The
        // result goes to userInfoResult, which getUserInfoLiveData must have created.
        commonService.getStudent(userName)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<UserInfo> response) {
                        userInfoResult.setValue(response);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }



}
