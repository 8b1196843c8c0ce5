/*
 * Keeps the camera and microphone check status for the logged-in user, both in memory as a
 * LiveData and in local storage. The constructor records the stored user's id and token, or opens
 * the login screen when any of them is missing. loadHardwareCheck publishes the stored record. The
 * two mark methods update the current value (or a new record), save it and publish it. Every
 * method that writes uses the LiveData created by getHardwareCheck, so that getter must be called
 * first.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.HardwareCheck;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.model.entity.OldUser;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class HardwareCheckViewModel extends AndroidViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;

    private MutableLiveData<HardwareCheck> hardwareCheck;

    private String userId;
    private String token;

    public HardwareCheckViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        loadUserInfo();
    }

    /**
     * A user counts as present only when the record, its userId and its token are all non-null;
     * otherwise userId and token stay null.
     */
    private void loadUserInfo() {
        OldUser oldUser = userStore.getOldUser();
        if (oldUser != null && oldUser.userId != null && oldUser.token != null) {
            userId = oldUser.userId;
            token = oldUser.token;
        } else redirectToLogin(false);
    }

    private void saveHardwareCheck(HardwareCheck hardwareCheck) {
        userStore.setHardwareCheck(hardwareCheck);
    }

    public LiveData<HardwareCheck> getHardwareCheck() {
        if (hardwareCheck == null)
            hardwareCheck = new MutableLiveData<>();
        return hardwareCheck;
    }

    /**
     * When nothing is stored, the LiveData keeps whatever value it had before.
     */
    public void loadHardwareCheck() {
        HardwareCheck cached = userStore.getHardwareCheck();
        if (cached != null) hardwareCheck.setValue(cached);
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
     * Does nothing until getHardwareCheck has created the LiveData. It changes the published
     * object in place, stamps the time in epoch milliseconds and the user id, and saves the record
     * before calling setValue so observers are told.
     */
    public void markCameraChecked() {
        if (hardwareCheck != null) {
            HardwareCheck check = hardwareCheck.getValue();
            if (check == null) check = new HardwareCheck();
            check.checkCamera = true;
            check.enable = true;
            check.checkCameraDate = System.currentTimeMillis();
            check.userId = userId;
            saveHardwareCheck(check);
            hardwareCheck.setValue(check);
        }
    }

    /**
     * Same steps as markCameraChecked, applied to the voice flag and its timestamp.
     */
    public void markVoiceChecked() {
        if (hardwareCheck != null) {
            HardwareCheck check = hardwareCheck.getValue();
            if (check == null) check = new HardwareCheck();
            check.checkVoice = true;
            check.enable = true;
            check.checkVoiceDate = System.currentTimeMillis();
            check.userId = userId;
            saveHardwareCheck(check);
            hardwareCheck.setValue(check);
        }
    }
}
