/*
 * Backs a change-request screen. It sends a change command with a JSON body under the current
 * user's token, and loads a business tip and a list of drive types. Each request runs on the io
 * scheduler and delivers on the main thread, so results go into LiveData through setValue.
 * Failures show a toast, and an invalid token on the change request clears the user and opens
 * login. The user is read once at construction, and if there is none the login redirect starts
 * right away.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.model.entity.SchoolBean;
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

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class ChangeCoachViewModel extends AndroidViewModel {

    public MutableLiveData<List<SchoolBean>> schoolsLiveData = new MutableLiveData<>();
    public MutableLiveData<BaseResp> saveResultLiveData = new MutableLiveData<>();
    public MutableLiveData<Resp<QuestionBean>> questionLiveData = new MutableLiveData<>();

    private CommonService commonService = HttpMethods.getCalls();

    private INewUser userService;
    /**
     * Set only in the constructor and cleared by navigateToLogin(true), so once a token is
     * invalidated, applyChange does nothing for the rest of this view model's life.
     */
    private NewUser user;
    /**
     * Created lazily by its getter, or by the load method's onSuccess if the getter has not been
     * called yet.
     */
    private MutableLiveData<Resp<String>> tipLiveData;
    private MutableLiveData<Resp<List<Item>>> driveTypeLiveData;

    public ChangeCoachViewModel(@NonNull Application application) {
        super(application);

        Object result = LRouter.getByJava(INewUser.class);
        if (result instanceof INewUser) {
            userService = (INewUser) result;
        }

        loadUser();
    }

    /**
     * Private and called only from the constructor. With no user it opens the login page
     * immediately and leaves user null.
     */
    private void loadUser() {
        user = userService.getUser();
        if (user == null) {
            navigateToLogin(false);
        }
    }

    // 变更
    public void applyChange(String cmd, HashMap<String, Object> map) {
        // Without a user the change is dropped silently: no request and no LiveData update.
        if (user != null) {
            Gson _Gson = new Gson();
            // Gson turns the map into a JSON object, e.g. {"a": 1} becomes {"a":1}. Key order
            // follows the HashMap's iteration.
            String json = _Gson.toJson(map);

            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

            // The token comes from the user cached at construction, not reread from the service.
            commonService.apply(user.token, cmd, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp baseResp) {
                            // The response is posted as it is; nothing here inspects its contents.
                            saveResultLiveData.setValue(baseResp);
                        }

                        private void onTokenInvalid() {
                            navigateToLogin(true);
                        }

                        @Override
                        public void onError(@NotNull Throwable err) {
                            // The first callback leads to navigateToLogin(true), and the second
                            // shows the response it receives as a toast.
                            AppUtils.handleError(err, () -> {
                                onTokenInvalid();
                            }, resp -> ToastUtils.show(resp));
                        }
                    });

        }

    }

    /**
     * Needs no logged-in user; busType is passed straight to the service.
     */
    public void loadBusinessTip(int busType) {
        commonService.getBusinessTip(busType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        if (tipLiveData == null) tipLiveData = new MutableLiveData<>();
                        tipLiveData.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only show a toast, and tipLiveData keeps its previous value, if
                        // any.
                        ToastUtils.show(AppUtils.getErrorMessage(e));

                    }
                });

    }

    /**
     * Returns one instance for the view model's life, whether it was created here or by onSuccess,
     * so an observer added after the tip arrived still receives the latest value.
     */
    public LiveData<Resp<String>> getTipLiveData() {
        if (tipLiveData == null) tipLiveData = new MutableLiveData<>();
        return tipLiveData;
    }

    /**
     * Like loadBusinessTip, this needs no user and only shows a toast on failure.
     */
    public void loadDriveTypes() {
        commonService.getDriveTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> listResp) {
                        // The field is created here if getDriveTypeLiveData has not been called yet.
                        if (driveTypeLiveData == null) driveTypeLiveData = new MutableLiveData<>();
                        driveTypeLiveData.setValue(listResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * The same lazy single instance as getTipLiveData, shared with the onSuccess of
     * loadDriveTypes.
     */
    public LiveData<Resp<List<Item>>> getDriveTypeLiveData() {
        if (driveTypeLiveData == null) driveTypeLiveData = new MutableLiveData<>();
        return driveTypeLiveData;
    }

    /**
     * invalidToken clears the stored user in userService and the cached user field here, so the
     * expired token is not sent again.
     */
    public void navigateToLogin(boolean invalidToken) {
        if (invalidToken) {
            userService.setUser(null);
            user = null;
        }

        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }
}
