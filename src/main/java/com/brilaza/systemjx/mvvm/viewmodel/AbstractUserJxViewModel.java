/*
 * Base view model that looks up the user service and caches the user like AbstractJxViewModel. It
 * checks for a user during construction and opens the login route at once when the service has
 * none.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.NewUser;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public abstract class AbstractUserJxViewModel extends AndroidViewModel {

    protected NewUser user;
    protected INewUser userService;
    /**
     * The field initializer runs before the constructor body, so the service is ready for
     * subclasses.
     */
    protected CommonService commonService = HttpMethods.getCalls();
    public AbstractUserJxViewModel(@NonNull @NotNull Application application) {
        super(application);

        Object result = LRouter.getByJava(INewUser.class);
        if (result instanceof INewUser) userService = (INewUser) result;
        ensureUser();
    }

    private void ensureUser() {
        user = userService.getUser();
        if(user == null) {
            navigateToLogin(false);
        }
    }

    /**
     * Passing true clears the user in the service and here, so the old token is not reused. Toasts
     * are cancelled before navigating.
     */
    public void navigateToLogin(boolean invalidToken) {
        if(invalidToken) {
            userService.setUser(null);
            user = null;
        }

        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }
}
