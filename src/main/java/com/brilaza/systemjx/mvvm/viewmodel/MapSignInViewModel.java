/*
 * Loads sign-in locations near a given point for a map screen, along with the location types used
 * to filter them. The session user is looked up once in the constructor through an INewUser
 * provider from LRouter, and its token is sent with each request; both queries do nothing without
 * a user. Results reach observers through lazily created holders, so getItemList and getMapSignIn
 * must be called before the matching query returns. Request failures are dropped without any
 * message.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import logging.LogUtils;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.MapSignInBean;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class MapSignInViewModel extends AndroidViewModel {
    /**
     * The service instance is taken from HttpMethods.getCalls() when the view model is created.
     */
    protected CommonService service = HttpMethods.getCalls();
    private MutableLiveData<List<MapSignInBean>> mapSignIn;
    private MutableLiveData<Resp<List<Item>>> itemList;
    private MutableLiveData<BaseResp> baseResp;

    private INewUser newUserService;

    /**
     * Captured once in the constructor and never refreshed, so a later login is not seen by this
     * instance.
     */
    private NewUser user;

    public MapSignInViewModel(@NonNull Application application) {
        super(application);

        // The provider is assigned only if the lookup returns an INewUser.
        Object provide = LRouter.getByJava(INewUser.class);
        if (provide instanceof INewUser) {
            newUserService = (INewUser) provide;
        }
        user = newUserService.getUser();
    }

    public MutableLiveData<List<MapSignInBean>> getMapSignIn() {
        if (mapSignIn == null) {
            mapSignIn = new MutableLiveData<>();
        }
        return mapSignIn;
    }

    public MutableLiveData<Resp<List<Item>>> getItemList() {
        if (itemList == null) {
            itemList = new MutableLiveData<>();
        }
        return itemList;
    }

    public MutableLiveData<BaseResp> getBaseResp() {
        if (baseResp == null) {
            baseResp = new MutableLiveData<>();
        }
        return baseResp;
    }

    //查询地址类型
    public void queryLocationTypes() {
        if (user == null) return;
        // The whole response is stored in itemList, including unsuccessful ones; errors are
        // ignored.
        service.locationTypeSelect(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<Item>> itemResp) {
                        itemList.setValue(itemResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                    }
                });

    }

    /**
     * {
     * "latitude": 0,
     * "longitude": 0,
     * "pageNo": 0,
     * "pageSize": 0,
     * "type": "string"
     * }
     *
     */

    public void queryNearLocation(double latitude, double longitude, String type, int pageNo) {
        if (user == null) {
            return;
        }
        // JSONObject.put throws JSONException for NaN or infinite doubles; that case is caught
        // below and only logged, so no request is sent.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("longitude", longitude);
            jsonObject.put("latitude", latitude);
            jsonObject.put("type", type);
            jsonObject.put("pageSize", 30);
            // The page size is fixed at 30; the caller advances pageNo, for example 0 and then 1
            // for the next thirty.
            jsonObject.put("pageNo", pageNo);

            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString());
            service.nearLocation(user.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<List<MapSignInBean>>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {
                        }

                        @Override
                        public void onSuccess(@NotNull Resp<List<MapSignInBean>> listResp) {
                            // Only successful replies update the holder, and each page replaces
                            // the previous list rather than being appended to it.
                            if (listResp.success) {
                                mapSignIn.setValue(listResp.data);
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                        }
                    });
        } catch (JSONException e) {
            LogUtils.logError(e);
        }
    }
}
