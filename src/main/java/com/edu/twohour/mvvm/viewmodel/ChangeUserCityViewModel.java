/*
 * Lets the user choose a city. loadCityList fetches the list for the fixed region code "ZHEJIANG",
 * and updateCity sends the chosen city code along with the user's token. Replies go to two
 * LiveData fields that their getters create lazily, so those getters must be called before a
 * request finishes.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.api.service.CommonService;
import com.edu.twohour.model.entity.City;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import app.service.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import utils.ToastUtils;

public class ChangeUserCityViewModel extends AbstractUserViewModel {

    // 加载城市列表
    private MutableLiveData<Resp<List<City>>> cityListResult;

    private MutableLiveData<Resp<String>> updateCityResult;

    /**
     * This class's own CommonService from ApiClient, assigned during construction next to the
     * members inherited from AbstractUserViewModel.
     */
    private CommonService service = ApiClient.getService();

    public ChangeUserCityViewModel(@NonNull Application application) {
        super(application);
    }

    // 加载城市列表
    public void loadCityList() {
        service.getCityList("ZHEJIANG")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<City>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<List<City>> listResp) {
                        cityListResult.setValue(listResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed list load only shows a toast, and cityListResult keeps its
                        // previous value.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<List<City>>> getCityListResult() {
        if (cityListResult == null) {
            cityListResult = new MutableLiveData<>();
        }
        return cityListResult;
    }

    public LiveData<Resp<String>> getUpdateCityResult() {
        if (updateCityResult == null) {
            updateCityResult = new MutableLiveData<>();
        }
        return updateCityResult;
    }

    /**
     * Reads user.token from the base class directly, so user must be non-null when this is called.
     * cityCode is passed through as given. A reply is posted unchanged to updateCityResult. On
     * error, the onTokenInvalid callback given to AppUtils.handleError calls the inherited
     * logout(true).
     */
    public void updateCity(String cityCode) {
        service.updateCity(user.token, cityCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        updateCityResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }
}
