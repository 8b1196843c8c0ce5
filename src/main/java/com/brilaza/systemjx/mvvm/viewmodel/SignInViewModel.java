/*
 * Drives the sign flow for the current user. It loads location types and a face configuration,
 * calls the acquire and repeatRecognize endpoints, checks a sign position, submits the sign, and
 * loads the user's sign records. Every request carries the token of the user read once from the
 * router-provided INewUser in the constructor. Each request method does nothing when that user is
 * null. Each result is posted to its own LiveData, created lazily by the matching getter. The UI
 * has to call that getter before the response arrives, because callbacks write to the fields
 * directly. Failures go to AppUtils.handleError with a toast, except in loadFaceConfig and
 * loadLocationTypes, which ignore them.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.FaceConfigBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class SignInViewModel extends AndroidViewModel {
    protected CommonService service = HttpMethods.getCalls();
    private NewUser user;
    private INewUser userProvider;

    public SignInViewModel(@NonNull Application application) {
        super(application);
        // The cast is guarded by instanceof, but the following line calls userProvider.getUser()
        // unconditionally. Construction therefore depends on the lookup yielding an INewUser.
        Object curUser = LRouter.getByJava(INewUser.class);
        if (curUser instanceof INewUser) {
            userProvider = (INewUser) curUser;
        }
        // Cached once. All request methods and getUserToken read only this field.
        user = userProvider.getUser();
    }

    /**
     * Each holder stays null until its getter runs. The success callbacks call setValue on these
     * fields directly.
     */
    private MutableLiveData<Resp<List<Item>>> locationTypes;
    private MutableLiveData<Resp<String>> recognizeResult;
    private MutableLiveData<BaseResp> signLocationResult;
    private MutableLiveData<BaseResp> acquireResult;
    private MutableLiveData<BaseResp> signCheckResult;
    private MutableLiveData<Resp<FaceConfigBean>> faceConfig;

    /**
     * Sends the fixed key "signLocation" to the acquire endpoint and posts the raw BaseResp to
     * acquireResult. It returns early without any request when no user was found.
     */
    public void acquireLocation(){
        if (user == null) {
            return;
        }
        service.acquire(user.token, "signLocation").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp listResp) {
                        acquireResult.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, null, ToastUtils::show);
                    }
                });
    }

    /**
     * Creates the LiveData on first call and returns the same instance afterwards. The same
     * pattern holds for all getters below.
     */
    public MutableLiveData<BaseResp> getAcquireResult() {
        if (null == acquireResult) {
            acquireResult = new MutableLiveData<>();
        }
        return acquireResult;
    }

    /**
     * Posts the app configuration response to faceConfig. Failures are ignored, so observers get
     * nothing when the request fails.
     */
    public void loadFaceConfig(){
        if (user == null) {
            return;
        }
        service.getAppConfig(user.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceConfigBean>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<FaceConfigBean> listResp) {
                        faceConfig.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                    }
                });
    }

    public MutableLiveData<Resp<FaceConfigBean>> getFaceConfig() {
        if (null == faceConfig) {
            faceConfig = new MutableLiveData<>();
        }
        return faceConfig;
    }

    public MutableLiveData<BaseResp> getSignCheckResult() {
        if (null == signCheckResult) {
            signCheckResult = new MutableLiveData<>();
        }
        return signCheckResult;
    }

    /**
     * Filled only by loadSignDetails, and only when the response reports success.
     */
    private MutableLiveData<List<SignDetailsBean>> signDetailsList;

    public MutableLiveData<List<SignDetailsBean>> getSignDetailsList() {
        if (null == signDetailsList) {
            signDetailsList = new MutableLiveData<>();
        }
        return signDetailsList;
    }

    public MutableLiveData<Resp<List<Item>>> getLocationTypes() {
        if (null == locationTypes) {
            locationTypes = new MutableLiveData<>();
        }
        return locationTypes;
    }

    public MutableLiveData<Resp<String>> getRecognizeResult() {
        if (null == recognizeResult) {
            recognizeResult = new MutableLiveData<>();
        }
        return recognizeResult;
    }

    public MutableLiveData<BaseResp> getSignLocationResult() {
        if (null == signLocationResult) {
            signLocationResult = new MutableLiveData<>();
        }
        return signLocationResult;
    }

    /**
     * Exposes the cached user's token for callers outside this class. It returns null when no user
     * was found, so callers must handle that case.
     */
    public String getUserToken() {
        return user != null ? user.token : null;
    }

    /**
     * Posts the location type list to locationTypes whatever its success flag. Errors are ignored.
     */
    public void loadLocationTypes() {
        if (user != null) {
            service.locationTypeSelect(user.token).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<List<Item>>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<List<Item>> listResp) {
                            locationTypes.setValue(listResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                        }
                    });
        }
    }

    /**
     * Sends the fixed value "issueHelper" and posts the string response to recognizeResult without
     * checking its success flag.
     */
    public void repeatRecognize() {
        if (user != null) {
            service.repeatRecognize(user.token, "issueHelper").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {

                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<String> stringResp) {
                            recognizeResult.setValue(stringResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }

    /**
     * Sends a proposed sign position for checking. The body matches signLocation's except that it
     * has no signResource and signResourceUrl. The BaseResp is posted to signCheckResult.
     */
    public void signCheck(String locationType, String signType, String id, String longitude, String latitude){
        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("signType", signType);
            map.put("id", id);
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            // locationType is added only for signType "1". Because "1".equals is used, a null
            // signType simply does not match. With signType "2", the body has no locationType key
            // at all.
            if ("1".equals(signType)) {
                map.put("locationType", locationType);
            }
            // The same fixed cityCode is sent with every check, whatever the coordinates.
            map.put("cityCode", "0573");
            // Longitude and latitude are Strings, so Gson writes them as JSON strings: longitude
            // "120.5" becomes "longitude":"120.5", not a number.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
            service.signCheckLocation(user.token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp listResp) {
                            signCheckResult.setValue(listResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }

    /**
     * Same request and handling as SignDetailViewModel.loadSignDetails. A response with success
     * false shows its message as a toast and leaves signDetailsList unchanged.
     */
    public void loadSignDetails(String subject, String signDate) {
        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("subject", subject);
            map.put("signDate", signDate);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
            service.signDetails(user.token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<List<SignDetailsBean>>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<List<SignDetailsBean>> listResp) {
                            // Only a successful response updates the list, and observers receive
                            // the data list rather than the Resp wrapper.
                            if (listResp.success) {
                                signDetailsList.setValue(listResp.data);
                            } else {
                                ToastUtils.show(listResp.message);
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }

    /**
     * Submits the sign itself. It adds signResource and signResourceUrl to the fields signCheck
     * sends, and uses the same signType rule to decide whether locationType is included.
     */
    public void signLocation(String locationType, String signType, String id, String signResource, String signResourceUrl, String longitude, String latitude){
        if (user != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("signType", signType);
            map.put("id", id);
            map.put("signResource", signResource);
            map.put("signResourceUrl", signResourceUrl);
            map.put("longitude", longitude);
            map.put("latitude", latitude);
            if ("1".equals(signType)) {
                map.put("locationType", locationType);
            }
            map.put("cityCode", "0573");
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
            service.signLocation(user.token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp listResp) {
                            // The whole BaseResp is posted whatever its outcome, so observers of
                            // signLocationResult must check success themselves.
                            signLocationResult.setValue(listResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }
}
