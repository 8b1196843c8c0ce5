/*
 * Backs the screen that reads and replaces the user's head photo. It asks the server to acquire a
 * head photo, opens photo capture, loads the current head photo and saves a new head-photo URL.
 * Each request goes through the CommonService from ApiClient and carries the current user's token.
 * The user is looked up once through the router's INewUser service when the model is built. If it
 * is null at that point, every request method returns without doing anything. Results go to
 * LiveData fields that their getters create lazily, so observers must call the getter first.
 * saveFace also drives a loading flag around its request.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.api.service.CommonService;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.google.gson.Gson;

import app.service.ApiClient;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

/**
 * Extends AndroidViewModel directly and keeps its own service, account lookup and logout rather
 * than inheriting them.
 */
public class ChangeIdPhotoViewModel extends AndroidViewModel {

    private CommonService service;

    // 获取头图
    private MutableLiveData<BaseResp> acquireResult;

    // 打开拍照
    private MutableLiveData<Resp<String>> captureResult;

    private MutableLiveData<Resp<String>> uploadResult;

    private MutableLiveData<Resp<HeadPhotoBean>> headPhotoResult;

    // 保存
    private MutableLiveData<BaseResp> saveFaceResult;

    private MutableLiveData<Boolean> loadingState;

    private INewUser accountService;
    /**
     * A snapshot taken in the constructor through loadUser and not refreshed afterwards. A user
     * stored later is not seen by this instance.
     */
    private NewUser user;

    public ChangeIdPhotoViewModel(@NonNull Application application) {
        super(application);
        this.service = ApiClient.getService();
        this.accountService = LRouter.getByJava(INewUser.class);
        loadUser();
    }

    private void loadUser() {
        user = accountService.getUser();
    }

    // 下面两个loading对话框相关的
    private void showLoading(Disposable disposable) throws Throwable {
        loadingState.postValue(true);
    }

    /**
     * Called from doFinally, so the flag is cleared after success, after an error, or on disposal.
     */
    private void hideLoading() throws Throwable {
        loadingState.postValue(false);
    }

    public void acquireHeadPhoto() {
        if (user != null) {
            service.acquire(user.token, "headPhoto")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp result) {
                            acquireResult.setValue(result);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            // No token-invalid callback is given here, only a toast for the
                            // message.
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }

    public void openCapturePhoto() {
        if (user != null) {
            // The reply is posted unchanged to captureResult. On error, the onTokenInvalid
            // callback handed to AppUtils.handleError calls this class's logout(true).
            service.capturePhotoOpen(user.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<String> result) {
                            captureResult.setValue(result);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                        }

                        private void onTokenInvalid() {
                            logout(true);
                        }

                    });
        }
    }

    public MutableLiveData<BaseResp> getAcquireResult() {
        if (acquireResult == null) {
            acquireResult = new MutableLiveData<>();
        }
        return acquireResult;
    }

    public MutableLiveData<Resp<String>> getCaptureResult() {
        if (captureResult == null) {
            captureResult = new MutableLiveData<>();
        }
        return captureResult;
    }

    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhotoResult() {
        if (headPhotoResult == null) {
            headPhotoResult = new MutableLiveData<>();
        }
        return headPhotoResult;
    }

    public void loadHeadPhoto() {
        if (user != null) {
            // Loads the stored head photo into headPhotoResult, which must already exist through
            // getHeadPhotoResult. With a null user no request is made and nothing is posted.
            service.getHeadPhoto(user.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<HeadPhotoBean> result) {
                            headPhotoResult.setValue(result);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                        }

                        private void onTokenInvalid() {
                            logout(true);
                        }
                    });
        }
    }

    public LiveData<Boolean> getLoadingState() {
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    public MutableLiveData<BaseResp> getSaveFaceResult() {
        if (saveFaceResult == null) {
            saveFaceResult = new MutableLiveData<>();
        }
        return saveFaceResult;
    }

    public LiveData<Resp<String>> getUploadResult() {
        if (uploadResult == null) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    /**
     * With clearUser true, the user stored in INewUser is set to null first. Then any showing
     * toast is cancelled and the router navigates to "/host/login" with no context or callback.
     */
    public void logout(boolean clearUser) {
        if (clearUser) {
            accountService.setUser(null);
        }
        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }

    /**
     * Builds a JSON body with Gson that holds only the URL. For example, the argument "a.jpg"
     * becomes {"headPhotoUrl":"a.jpg"}. getLoadingState must have been called before this, since
     * showLoading posts to that field.
     */
    public void saveFace(String headPhotoUrl) {
        if (user != null) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("headPhotoUrl", headPhotoUrl);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
            // doOnSubscribe sets loading to true when the chain is subscribed, and doFinally sets
            // it back to false once this single request ends, whichever way it ends.
            service.saveFace(user.token, requestBody)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::showLoading)
                    .doFinally(this::hideLoading)
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp result) {
                            saveFaceResult.setValue(result);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                        }

                        private void onTokenInvalid() {
                            logout(true);
                        }
                    });
        }
    }
}
