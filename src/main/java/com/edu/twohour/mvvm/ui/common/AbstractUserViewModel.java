/*
 * Base view model that, when constructed, gets the API service and the preference store and reads
 * the saved user. When no user is stored, it sends the app to the login route without clearing
 * anything. Subclasses read user, commonService and userStore, and user may be null after that
 * redirect.
 */
package com.edu.twohour.mvvm.ui.common;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import app.service.ApiClient;
import app.service.AppPrefs;

import com.aleyn.router.LRouter;
import com.edu.common.model.entity.NewUser;
import com.edu.twohour.model.api.service.CommonService;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public abstract class AbstractUserViewModel extends AndroidViewModel {
    protected NewUser user;
    protected CommonService commonService;
    protected AppPrefs userStore;

    public AbstractUserViewModel(@NonNull @NotNull Application application) {
        super(application);
        this.commonService = ApiClient.getService();
        this.userStore = AppPrefs.getInstance();
        loadUser();
    }

    private void loadUser() {
        this.user = this.userStore.getUser();
        if (this.user == null) {
            logout(false);
        }
    }

    /**
     * Only a true argument removes the stored user; in both cases pending toasts are cancelled
     * before navigating to login.
     */
    public void logout(boolean clear) {
        if (clear) {
            this.userStore.removeUser();
        }
        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }
}
