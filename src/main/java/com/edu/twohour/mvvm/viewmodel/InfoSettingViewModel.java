/*
 * Saves the user's real name, sex and photo URL and publishes the server's reply in infoResult,
 * which exists from construction so it can be observed at any time. The JSON body is built inside
 * Single.fromCallable on the io scheduler, and flatMap then hands it to requestPerfectInfo, which
 * sends it with user.token.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.BaseResp;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import utils.ToastUtils;

public class InfoSettingViewModel extends AbstractUserViewModel {
    public MutableLiveData<BaseResp> infoResult = new MutableLiveData<>();

    public InfoSettingViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Because the body is built inside the chain, a JSONException goes to onError and is shown as
     * a toast like a network failure instead of being thrown to the caller.
     */
    public void savePersonalInfo(String userName, String sex, String photoUrl) {
        Single.fromCallable(() -> {
                    final JSONObject object = new JSONObject();
                    object.put("userRealName", userName);
                    object.put("sex", sex);
                    object.put("headPhotoUrl", photoUrl);
                    return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString());

                })
                .flatMap(this::requestPerfectInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResp baseResp) {
                        infoResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Failures only show a toast and leave infoResult unchanged, so observers
                        // see successful replies only.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });


    }

    /**
     * Returns a raw SingleSource so it fits flatMap's mapper; the reply type comes from
     * commonService.perfectInfo.
     */
    private SingleSource requestPerfectInfo(RequestBody body) throws Throwable {
        return commonService.perfectInfo(user.token, body);
    }
}
