/*
 * Base view model that gets the user service through the router, caches the current user at
 * construction, and offers a login check and a redirect to the login route. ensureLogin rereads
 * the user from the service on each call and redirects when there is none.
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

public abstract class AbstractJxViewModel extends AndroidViewModel {

    protected NewUser user;
    protected com.edu.common.model.api.service.INewUser userService;
    protected CommonService commonService = HttpMethods.getCalls();
    public AbstractJxViewModel(@NonNull @NotNull Application application) {
        super(application);

        Object result = LRouter.getByJava(com.edu.common.model.api.service.INewUser.class);
        if (result instanceof INewUser) userService = (INewUser) result;
        loadUser();
    }

    public boolean ensureLogin() {
        user = userService.getUser();
        if(user == null) {
            navigateToLogin(false);
            return false;
        }

        return true;
    }

    public void loadUser() {
        user = userService.getUser();
    }

    /**
     * With invalidToken, both the stored user and the cached field are cleared before the login
     * page opens. Otherwise the stored user is left as it is.
     */
    public void navigateToLogin(boolean invalidToken) {
        if(invalidToken) {
            userService.setUser(null);
            user = null;
        }

        LRouter.build("/host/login", null).navigation(null, null);
    }
}
