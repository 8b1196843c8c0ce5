/*
 * Backs a personal-info screen: it loads the signed-in user's head photo, runs a student
 * registration call and sends name and sex edits, each through the CommonService returned by
 * HttpMethods. The user is looked up once in the constructor through the router's INewUser
 * service. If that lookup yields no user, loadHeadPhoto, registerStudent and updateUserInfo all
 * return without sending anything. Each request runs on the io scheduler and delivers on the main
 * thread. It writes its response into a LiveData field that its getter creates lazily, so a caller
 * must fetch the matching LiveData before starting the request.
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
import com.brilaza.systemjx.model.entity.MyUserInfo;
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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class PersonInfoViewModel extends AndroidViewModel {

    protected CommonService service;
    /**
     * Filled by registerStudent and exposed read-only through getUserInfo rather than a getter of
     * its own name.
     */
    private MutableLiveData<Resp<MyUserInfo>> userInfoResult;
    private MutableLiveData<Resp<HeadPhotoBean>> headPhoto;
    private MutableLiveData<BaseResp> updateResult;
    /**
     * Set only in the constructor, so a later login or logout elsewhere does not change the user
     * this object sends requests for.
     */
    private NewUser user;
    private INewUser userService;


    public PersonInfoViewModel(@NonNull Application application) {
        super(application);
        service = HttpMethods.getCalls();

        // getByJava returns Object, so the instanceof check leaves userService null when nothing
        // is registered, or when what is registered is of another type.
        Object byJava = LRouter.getByJava(INewUser.class);
        if (byJava instanceof INewUser) {
            userService = (INewUser) byJava;
        }

        if (userService != null) {
            user = userService.getUser();
        }
    }

    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhoto() {
        if (headPhoto == null) {
            headPhoto = new MutableLiveData<>();
        }
        return headPhoto;
    }

    public void loadHeadPhoto() {
        NewUser newUser = this.user;
        if (newUser != null) {
            // The whole Resp is forwarded without checking its success flag, and onError does
            // nothing, so observers hear only about calls that completed over the network.
            service.getHeadPhoto(newUser.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable disposable) {
                        }

                        @Override
                        public void onSuccess(@NotNull Resp<HeadPhotoBean> httpResp) {
                            headPhoto.setValue(httpResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {

                        }

                    });
        }
    }

    public MutableLiveData<BaseResp> getUpdateResult() {
        if (updateResult == null) {
            updateResult = new MutableLiveData<>();
        }
        return updateResult;
    }

    public void registerStudent() {
        NewUser newUser = this.user;
        // Unlike the other two requests, this one also needs a non-null token, and without it no
        // call is made.
        if (newUser != null && newUser.token != null) {
            service.studentRegistration(newUser.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<MyUserInfo>>() {
                        @Override
                        public void onSubscribe(Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(Resp<MyUserInfo> userInfoResp) {
                            // Writes the field directly, so getUserInfo must have been called
                            // first to create it.
                            userInfoResult.setValue(userInfoResp);
                        }

                        @Override
                        public void onError(Throwable throwable) {

                        }
                    });
        }
    }

    public LiveData<Resp<MyUserInfo>> getUserInfo() {
        if (userInfoResult == null) {
            userInfoResult = new MutableLiveData<>();
        }
        return userInfoResult;
    }

    public void updateUserInfo(String userRealName, String sex) {
        NewUser newUser = this.user;
        if (newUser != null) {

            // Null arguments are left out of the map. A call with only a name therefore sends a
            // body with a userRealName key and no sex key at all.
            Map<String, String> map = new HashMap<>();
            if (userRealName != null)
                map.put("userRealName", userRealName);
            if (sex != null)
                map.put("sex", sex);

            // Gson serializes the map as the JSON body; with both arguments null the body is an
            // empty object, and the request is still sent.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));

            service.updateSelf(user.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable disposable) {

                        }

                        @Override
                        public void onSuccess(@NotNull BaseResp baseResp) {
                            updateResult.setValue(baseResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            // Failures are handed to AppUtils.handleError with ToastUtils::show as
                            // its callback, and updateResult is left unchanged.
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }
}
