/*
 * Sends a registration request with the account, password, name and id number, and publishes the
 * reply in a LiveData that callers obtain through getRegisterLiveData. No login check runs here,
 * and the request carries no token. The server reply and any failure, the latter wrapped by
 * Resp.netErrorResp, both reach the same LiveData on the main thread.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.edu.common.app.utils.AppUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.session.ApiManager;
import app.session.LocalDataStore;

/**
 * =====================================
 * <p>
 * 用户注册的视图模型（ViewModel）。
 * <p>
 * 作用：
 * <p>
 * 1. 解耦业务逻辑和UI层：
 * ViewModel充当了UI与数据/业务逻辑之间的桥梁，将网络请求等操作从Activity/Fragment中分离出来，
 * 使得UI层更专注于展示，而业务逻辑则由ViewModel统一管理和处理。
 * <p>
 * 2. 管理用户数据：
 * 在此类中，使用 {@link CommonService} 进行用户注册的网络请求，并将注册结果存储在 {@link MutableLiveData} 中。
 * 这样，注册的响应信息可以被UI层观察到并做出相应的更新。
 * <p>
 * 3. 支持响应式编程：
 * 利用 LiveData 的响应式特性，UI层可以监听到注册结果的变化，比如成功注册或失败信息。
 * <p>
 * 4. 生命周期感知：
 * ViewModel的生命周期与Activity/Fragment不同，屏幕旋转时不会被销毁，
 * 界面重建后注册结果仍然保留。
 */

public class RegViewModel extends AndroidViewModel {

    // 公共服务接口，用于处理网络请求
    private final CommonService commonService;
    // 本地存储，用于保存用户的登录状态等信息
    private final LocalDataStore userStore;

    // 注册结果的LiveData对象，用于发布注册结果给UI层
    private MutableLiveData<Resp<String>> registerResult;

    /**
     * Unlike the ViewModels that check login, this constructor reads no stored user and never
     * redirects.
     */
    public RegViewModel(@NonNull Application application) {
        super(application);
        // 初始化公共服务
        commonService = ApiManager.getService();
        // 初始化本地数据存储
        userStore = LocalDataStore.getInstance();
    }

    /**
     * 提供用户注册的LiveData对象
     */

    public LiveData<Resp<String>> getRegisterLiveData() {
        // Created on the first call. register writes into this field, so this getter must run
        // before the registration reply arrives.
        if (registerResult == null)
            registerResult = new MutableLiveData<>();
        return registerResult;
    }

    /**
     * 执行用户注册
     * @param account  用户账号
     * @param pwd      用户密码
     * @param name     用户姓名
     * @param idNumber 用户身份证号
     */
    public void register(String account, String pwd, String name, String idNumber) {
        // The four values are passed straight to userAdd in this order, so empty or null input
        // reaches the service unchanged.
        commonService.userAdd(account, pwd, name, idNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        registerResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failure becomes an error response in the same LiveData, so the UI
                        // handles both outcomes through one observer.
                        registerResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }
}
