/*
 * Holds the screen state for editing the user's details: public LiveData fields for areas, the
 * submit result and photo bytes, all created when the object is built. Only submitUserInfo touches
 * the network. It sends a JSON string prepared by the caller, together with the stored user's
 * token, and writes the reply to submitResult. The stored user is loaded once at construction; if
 * there is none, the login screen is opened and later submissions return without doing anything.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.twohour.mvvm.model.api.Api;
import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.Area;
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class InfoSettingViewModel extends AndroidViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;

    private OldUser currentUser;

    /**
     * Unlike the lazy getters in the other view models, these fields are created eagerly and are
     * public, so callers can observe and set them directly without any call order.
     */
    public MutableLiveData<Resp<List<Area>>> areaList = new MutableLiveData<>();
    public MutableLiveData<BaseResp> submitResult = new MutableLiveData<>();
    public MutableLiveData<byte[]> photoBytes = new MutableLiveData<>();

    public InfoSettingViewModel(@NonNull Application application) {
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

    public void redirectToLogin(boolean clearUserInfo) {
        if (clearUserInfo)
            userStore.clearOldUser();
        ToastUtils.clear();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * Sends the avatar photo (Base64) with the user's token. Any server reply,
     * including rejections, goes to submitResult. Transport errors only show a toast and leave
     * submitResult unchanged.
     */
    public void submitUserInfo(String userInfoJson) {
        // With no loaded user there is no token to send, so the request is skipped silently and no
        // result is posted.
        if (currentUser == null)
            return;
        commonService.submitUserInfo("android", "YOUR_APP_KEY", Api.getTimeStamp(), currentUser.token, userInfoJson).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResp result) {
                        submitResult.setValue(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only a toast is shown, so an observer waiting on submitResult gets no
                        // signal that the request failed.
                        ToastUtils.showMessage(AppUtils.getErrorMessage(e));
                    }
                });
    }
}
