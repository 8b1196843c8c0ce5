/*
 * Loads the stored user on construction and opens the login screen when none is stored. Apart from
 * that redirect, the class makes no calls of its own: the service and user fields are set but not
 * read anywhere in this code.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.model.entity.OldUser;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class CheckVersionViewModel extends AndroidViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;
    private OldUser currentUser;

    public CheckVersionViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        loadCurrentUser();
    }

    /**
     * Runs only from the constructor. It passes false because no stored user exists to clear.
     */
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
}
