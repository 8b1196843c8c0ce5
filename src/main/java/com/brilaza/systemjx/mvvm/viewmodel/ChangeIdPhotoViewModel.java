/*
 * Drives a head-photo and identity screen: face acquisition, photo capture, face registration from
 * base64, saving a face URL, and loading the head photo and identity record. Each call uses the
 * cached user's token. Every request delivers on the main thread into its own LiveData, and
 * saveFace and registerFace also toggle loadingLiveData around the call. The LiveData fields are
 * created only by their getters, while success handlers write to the fields directly, so the
 * screen must call a getter before starting the matching request. Without a cached user, every
 * request is skipped.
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
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class ChangeIdPhotoViewModel extends AndroidViewModel {

    private CommonService commonService = HttpMethods.getCalls();
    private INewUser userService;
    /**
     * Read once from the service in the constructor, with no login redirect when it is absent.
     * navigateToLogin(true) clears it.
     */
    private NewUser user;
    private MutableLiveData<BaseResp> acquireLiveData, registerLiveData, faceResultLiveData;
    private MutableLiveData<Resp<HeadPhotoBean>> headPhotoLiveData;
    private MutableLiveData<Resp<String>> captureLiveData, faceMessageLiveData;
    private MutableLiveData<Resp<UserAuthBean>> authLiveData;
    /**
     * Written with postValue because the loading callbacks may run off the main thread.
     * getLoadingLiveData must be called first.
     */
    private MutableLiveData<Boolean> loadingLiveData;

    /**
     * userService is assigned only when the router returns an INewUser, and loadUser then reads
     * from it.
     */
    public ChangeIdPhotoViewModel(@NonNull Application application) {
        super(application);

        Object result = LRouter.getByJava(com.edu.common.model.api.service.INewUser.class);
        if (result instanceof INewUser) userService = (INewUser) result;

        loadUser();
    }

    private void loadUser() {
        user = userService.getUser();
    }

    /**
     * The Disposable parameter and the throws clause let this serve as the RxJava 3 Consumer
     * passed to doOnSubscribe in registerFace.
     */
    private void showRegisterLoading(Disposable disposable) throws Throwable {
        loadingLiveData.postValue(true);
    }

    /**
     * Matches the RxJava 3 Action used by doFinally, which runs once the request succeeds, fails
     * or is disposed.
     */
    private void hideRegisterLoading() throws Throwable {
        loadingLiveData.postValue(false);
    }

    /**
     * True clears both the stored and the cached user. In either case, toasts are cancelled and
     * the login route opens.
     */
    public void navigateToLogin(boolean invalidToken) {
        if (invalidToken) {
            userService.setUser(null);
            user = null;
        }

        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }


    /**
     * Does nothing without a user. With one, it posts the URL and shows loading until the call
     * ends.
     */
    public void saveFace(String url) {
        if (user != null) {
            HashMap<String, Object> map = new HashMap<>();
            // The body is a one-key JSON object holding the URL, serialized by Gson.
            map.put("headPhotoUrl", url);

            Gson _Gson = new Gson();
            String json = _Gson.toJson(map);

            RequestBody requestBody =
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json);

            // doOnSubscribe runs on the subscribing thread. doFinally, placed after observeOn,
            // runs on the main thread once onSuccess or onError has returned.
            commonService.saveFace(user.token, requestBody).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(this::showSaveFaceLoading)
                    .doFinally(this::hideSaveFaceLoading)
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp baseResp) {
                            // Requires getFaceResultLiveData to have been called first.
                            faceResultLiveData.setValue(baseResp);
                        }

                        private void onTokenInvalid() {
                            navigateToLogin(true);
                        }

                        @Override
                        public void onError(@NotNull Throwable err) {
                            AppUtils.handleError(err, () -> {
                                onTokenInvalid();
                            }, resp -> ToastUtils.show(resp));
                        }
                    });
        }
    }

    /**
     * postValue works on the main thread too, so this pair follows the same pattern as the
     * register loading pair.
     */
    private void showSaveFaceLoading(Disposable disposable) throws Throwable {
        loadingLiveData.postValue(true);
    }

    private void hideSaveFaceLoading() throws Throwable {
        loadingLiveData.postValue(false);
    }

    /**
     * Runs without any loading state and requires a user.
     */
    public void acquireFace() {
        if (user != null) {
            commonService.acquire(user.token, "headPhoto")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp baseResp) {
                            acquireLiveData.setValue(baseResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable err) {
                            // With no token-invalid callback given, this call never reaches
                            // navigateToLogin, and the message callback shows a toast.
                            AppUtils.handleError(err, null, resp -> ToastUtils.show(resp));
                        }
                    });
        }
    }

    /**
     * Exposes the MutableLiveData itself and keeps a single instance once it is created.
     */
    public MutableLiveData<BaseResp> getAcquireLiveData() {
        if (acquireLiveData == null) acquireLiveData = new MutableLiveData<>();
        return acquireLiveData;
    }

    /**
     * Opens photo capture for the cached token, and the String response goes to captureLiveData.
     */
    public void openCapturePhoto() {
        if (user != null) {
            commonService.capturePhotoOpen(user.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<String> stringResp) {
                            captureLiveData.setValue(stringResp);
                        }

                        // Errors show a message, or go to login on an invalid token; observers of
                        // captureLiveData get no value.
                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, () -> navigateToLogin(true), ToastUtils::show);
                        }
                    });
        }
    }

    /**
     * Kept as one instance once it is created, so a capture result stays available to observers
     * attached later.
     */
    public MutableLiveData<Resp<String>> getCaptureLiveData() {
        if (captureLiveData == null) captureLiveData = new MutableLiveData<>();
        return captureLiveData;
    }

    /**
     * Does nothing without a logged-in user, like the other requests. The loading state is
     * driven the same way as in saveFace.
     */
    public void registerFace(String base64) {
        if (user == null) return;
        //手动拼接JSON请求体
        StringBuffer buffer = new StringBuffer();
        // Example: base64 "abc=" yields {"faceBase64": "abc="}. Standard base64 characters need no
        // JSON escaping, so plain concatenation gives valid JSON.
        buffer.append("{\"faceBase64\": \"").append(base64).append("\"}");

        // doOnSubscribe follows subscribeOn, so it runs on the subscribing thread, while doFinally
        // sits before observeOn and runs on the io thread. postValue in the loading methods works
        // from either thread.
        commonService.faceRegister(user.token, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), buffer.toString()))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showRegisterLoading)
                .doFinally(this::hideRegisterLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResp baseResp) {
                        // Requires getRegisterLiveData first, like the other success handlers.
                        registerLiveData.setValue(baseResp);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors only produce a toast, and an invalid token does not open login
                        // here.
                        AppUtils.handleError(e, null, resp -> ToastUtils.show(resp));
                    }
                });
    }

    public MutableLiveData<BaseResp> getRegisterLiveData() {
        if (registerLiveData == null) registerLiveData = new MutableLiveData<>();
        return registerLiveData;
    }

    /**
     * Lazy single instance filled by loadHeadPhoto.
     */
    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhotoLiveData() {
        if (headPhotoLiveData == null) headPhotoLiveData = new MutableLiveData<>();
        return headPhotoLiveData;
    }

    /**
     * Unlike acquireFace and registerFace, an invalid token here clears the user and opens login.
     */
    public void loadHeadPhoto() {
        if (user != null) {
            commonService.getHeadPhoto(user.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<HeadPhotoBean> headPhotoBeanResp) {
                            headPhotoLiveData.setValue(headPhotoBeanResp);
                        }

                        private void onTokenInvalid() {
                            navigateToLogin(true);
                        }

                        @Override
                        public void onError(@NotNull Throwable err) {
                            AppUtils.handleError(err,
                                    ()-> onTokenInvalid()
                                    , resp -> ToastUtils.show(resp));
                        }
                    });
        }
    }

    /**
     * Returns a read-only view. Call it before saveFace or registerFace, because their loading
     * callbacks post to this field.
     */
    public LiveData<Boolean> getLoadingLiveData() {
        if(loadingLiveData == null) loadingLiveData = new MutableLiveData<>();
        return loadingLiveData;
    }

    public MutableLiveData<BaseResp> getFaceResultLiveData() {
        if(faceResultLiveData == null) faceResultLiveData = new MutableLiveData<>();
        return faceResultLiveData;
    }

    public LiveData<Resp<String>> getFaceMessageLiveData() {
        if(faceMessageLiveData == null) faceMessageLiveData = new MutableLiveData<>();
        return faceMessageLiveData;
    }

    /**
     * Also requires a non-null token, while the other requests check only the user.
     */
    public void findIdentityAuth() {
        if (user != null && user.token != null) {
            commonService.findIdentityAuthSelf(user.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<UserAuthBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<UserAuthBean> respResp) {
                            authLiveData.setValue(respResp);
                        }

                        private void onTokenInvalid() {
                            navigateToLogin(true);
                        }

                        @Override
                        public void onError(Throwable e) {
                            AppUtils.handleError(e, ()->{
                                onTokenInvalid();
                            } , resp -> ToastUtils.show(resp));
                        }
                    });
        }
    }

    /**
     * Lazy single instance filled by the onSuccess of findIdentityAuth.
     */
    public LiveData<Resp<UserAuthBean>> getAuthLiveData() {
        if(authLiveData == null) authLiveData = new MutableLiveData<>();
        return authLiveData;
    }
}
