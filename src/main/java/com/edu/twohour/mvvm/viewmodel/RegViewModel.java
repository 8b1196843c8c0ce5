/*
 * Backs the registration and student sign-up screens. It loads the choice lists (ID types, licence
 * types and cities) and sends the register, sign and examinee forms to the server as JSON through
 * CommonService, with the network work on the io scheduler. Results are published through lazily
 * created LiveData fields, so a screen must call the matching getter before starting a load.
 * Register and sign share one loading flag, which is turned on when the call is subscribed and off
 * when it ends. Network errors become toasts, and JSON building errors are only logged.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.LogUtils;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.api.service.CommonService;
import com.edu.twohour.model.entity.City;

import app.service.ApiClient;
import app.service.AppPrefs;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import utils.ToastUtils;

public class RegViewModel extends AndroidViewModel {
    private CommonService commonService = ApiClient.getService();
    protected AppPrefs userStore = AppPrefs.getInstance();
    /**
     * User read once from AppPrefs in the constructor; later changes in the store are not picked
     * up by this instance. signStudent reads its token from here.
     */
    protected NewUser user;

    /**
     * Each LiveData below is null until its getter runs; the load and result callbacks call
     * setValue or postValue on these fields directly, so the getter must be called first.
     */
    private MutableLiveData<Resp<List<Item>>> idTypes;
    private MutableLiveData<Resp<List<Item>>> driveTypes;
    private MutableLiveData<Resp<List<City>>> cities;
    private MutableLiveData<Resp<Object>> signResult;
    /**
     * Shared by register and signStudent, so an observer cannot tell which request the busy state
     * belongs to.
     */
    private MutableLiveData<Boolean> loading;
    /**
     * Holds the server response paired with the idNumber and linkPhone that were sent, so the
     * observer gets the identifying values along with the result.
     */
    private MutableLiveData<Pair<Resp<Object>, Pair<String, String>>> registerResult;

    public RegViewModel(@NonNull Application application) {
        super(application);
        loadUser();
    }

    private void loadUser() {
        user = userStore.getUser();
    }

    /**
     * 注册
     * @param idNumberType 身份证类型
     * @param idNumber 身份证号码
     * @param linkPhone 联系电话
     * @param driverType 驾驶证类型
     * @param areaCode 地区码
     * @param userName 姓名
     * @param portrait 头像
     * @param gender 性别
     */
    public void register(int idNumberType, String idNumber, String linkPhone, String driverType, String areaCode, String userName, String portrait, int gender) {
        // Field names are the server's: userName is sent as userRealName, portrait as headPhotoUrl
        // and gender as sex.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("idNumberType", idNumberType);
            jsonObject.put("idNumber", idNumber);
            jsonObject.put("linkPhone", linkPhone);
            jsonObject.put("driverType", driverType);
            jsonObject.put("areaCode", areaCode);
            jsonObject.put("userRealName", userName);
            jsonObject.put("headPhotoUrl", portrait);
            jsonObject.put("sex", gender);
            // The JSON text is sent with an explicit UTF-8 content type so that non-ASCII names
            // reach the server intact.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            // The request runs on the io scheduler and results are delivered on the main thread,
            // which is why onSuccess may call setValue.
            commonService.register(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::startRegisterLoading)
                    .doFinally(this::stopRegisterLoading)
                    .subscribe(new SingleObserver<Resp<Object>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<Object> resp) {
                            // The inputs are captured from the method arguments, e.g. a response
                            // for idNumber "X" and phone "Y" becomes (resp, ("X", "Y")).
                            registerResult.setValue(Pair.create(resp, Pair.create(idNumber, linkPhone)));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // On failure only a toast is shown; registerResult keeps its previous
                            // value.
                            ToastUtils.show(AppUtils.getErrorMessage(e));
                        }
                    });
        } catch (JSONException e) {
            // If building the JSON fails, no request is sent and the loading flag is never set.
            LogUtils.logError(e);
        }
    }

    /**
     * 学员登记
     * @param linkPhone 手机号码
     * @param driverType 驾驶证类型
     * @param areaCode 地区码
     * @param userName 姓名
     * @param face 头像
     * @param gender 性别
     */
    public void signStudent(String linkPhone, String driverType, String areaCode, String userName, String face, int gender) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("linkPhone", linkPhone);
            jsonObject.put("driverType", driverType);
            jsonObject.put("areaCode", areaCode);
            jsonObject.put("userRealName", userName);
            jsonObject.put("headPhotoUrl", face);
            jsonObject.put("sex", gender);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            // Without a stored user or token the method does nothing: no request, no loading flag
            // and no signResult update.
            if (user != null && user.token != null) {
                commonService.studentSign(user.token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(this::startSignLoading)
                        .doFinally(this::stopSignLoading)
                        .subscribe(new SingleObserver<Resp<Object>>() {

                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onSuccess(Resp<Object> resp) {
                                signResult.setValue(resp);
                            }

                            @Override
                            public void onError(Throwable e) {
                                ToastUtils.show(AppUtils.getErrorMessage(e));
                            }
                        });
            }

        } catch (JSONException e) {
            LogUtils.logError(e);
        }
    }

    /**
     * 获取用来填写信息的组件的显示值
     */
    public void loadCityList() {
        // The city list is always requested for one fixed region code, whatever the user has
        // entered.
        commonService.getCityList("ZHEJIANG").subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<City>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<City>> resp) {
                        // The whole response is published, including one that reports failure, so
                        // the observer must check it.
                        cities.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<List<City>>> getCities() {
        if (cities == null) {
            cities = new MutableLiveData<>();
        }
        return cities;
    }

    /**
     * Fills driveTypes; getDriveTypes must have been called beforehand.
     */
    public void loadDriveTypes() {
        commonService.getDriveTypeList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> resp) {
                        driveTypes.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<List<Item>>> getDriveTypes() {
        if (driveTypes == null) {
            driveTypes = new MutableLiveData<>();
        }
        return driveTypes;
    }

    /**
     * Fills idTypes; getIdTypes must have been called beforehand.
     */
    public void loadIdTypes() {
        commonService.getIdTypeList().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> resp) {
                        idTypes.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<List<Item>>> getIdTypes() {
        if (idTypes == null) {
            idTypes = new MutableLiveData<>();
        }
        return idTypes;
    }

    public LiveData<Pair<Resp<Object>, Pair<String, String>>> getRegisterResult() {
        if (registerResult == null) {
            registerResult = new MutableLiveData<>();
        }
        return registerResult;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    /**
     * 启动注册过程中等待界面
     * @param dis 可销毁元素
     */
    private void startRegisterLoading(Disposable dis) throws Throwable {
        // postValue hands the value to the main thread, so it works whichever thread the
        // subscription happens on.
        loading.postValue(true);
    }

    /**
     * 结束注册过程中等待界面
     */
    private void stopRegisterLoading() throws Throwable {
        // doFinally runs after success, error or disposal, so the loading flag is cleared in every
        // outcome.
        loading.postValue(false);
    }

    private void startSignLoading(Disposable dis) throws Throwable {
        loading.postValue(true);
    }

    private void stopSignLoading() throws Throwable {
        loading.postValue(false);
    }

    public LiveData<Resp<Object>> getSignResult() {
        if (signResult == null) {
            signResult = new MutableLiveData<>();
        }
        return signResult;
    }

    /**
     * Sends an examinee record with no LiveData output and no loading flag; the caller hears back
     * only through toasts.
     */
    public void addExaminee(String idNumber,String phoneNumber, String driverType , String residentialAddress, String name, String residentialCoordinates ,int sex) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("name", name);
            jsonObject.put("sex", sex);
            jsonObject.put("idNumber", idNumber);
            jsonObject.put("phoneNumber", phoneNumber);
            jsonObject.put("residentialAddress", residentialAddress);
            jsonObject.put("residentialCoordinates", residentialCoordinates);
            jsonObject.put("driverType", driverType);
            // Marks the record's source platform for the server.
            jsonObject.put("from", "Android");

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            commonService.addExaminee(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<Object>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<Object> resp) {
                            // Only a response the server marks as failed is shown, as a toast of
                            // its message; success is silent.
                            if (!resp.success) {
                                ToastUtils.show(resp.message);
                            }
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
