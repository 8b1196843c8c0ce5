/*
 * Each request uses the user cached at construction from the router-provided INewUser, and returns
 * at once when there is none. Calls run on the io scheduler and deliver on the main thread into
 * the lazily created holders. Bill pages and the verification body are both JSON. loadBills builds
 * its body here, while startVerify sends the caller's string unchanged. The five holders are
 * independent, so different screens can observe different results from one instance.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.OrderBean;
import com.brilaza.systemjx.model.entity.VivoMethod;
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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

/**
 * Bills, verification and result queries for the current user. Every result LiveData is created
 * only by its getter, which must be called before the matching request completes. Errors of the
 * confirmation steps (verify, result, confirm) are shown as toasts; those of the loads produce no
 * feedback.
 */
public class OrderViewModel extends AndroidViewModel {


    protected CommonService service = HttpMethods.getCalls();

    private INewUser userProvider;

    private NewUser user;


    private MutableLiveData<List<OrderBean>> orderList;

    private MutableLiveData<BaseResp> confirmResult;

    private MutableLiveData<Resp<String>> verifyResult;

    private MutableLiveData<BaseResp> queryResult;

    private MutableLiveData<Resp<VivoMethod>> vivoMethod;

    public OrderViewModel(@NonNull Application application) {
        super(application);
        Object obj = LRouter.getByJava(INewUser.class);
        if(obj instanceof INewUser){
            userProvider = (INewUser)obj;
        }
        // The user is read once and never refreshed, so a login change after construction goes
        // unseen here.
        user = userProvider.getUser();
    }

    /**
     * The bill ID and cached token are sent as-is, and every reply is posted to confirmResult.
     */
    public void confirmBill(String billId){
        if(user == null) return;
        service.billApplyConfirm(user.token, billId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp resp) {
                        confirmResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, null, ToastUtils::show);
                    }
                });
    }

    public void loadBills(int page){
        if(user == null){
            return;
        }
        Map<String,Object> param = new HashMap<>();
        // Requests a fixed page size of 30. For example, page 3 asks for
        // {"pageSize":30,"pageNo":3}.
        param.put("pageSize",30);
        param.put("pageNo",page);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),(new Gson()).toJson(param));

        service.billApplyFindPage(user.token,body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<OrderBean>>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<OrderBean>> resp) {
                        // Only successful replies replace the list. Failed replies and transport
                        // errors leave the previous page in place.
                        if(resp.success){
                            orderList.setValue(resp.data);
                        }

                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }

    public MutableLiveData<List<OrderBean>> getOrderList() {
        if(orderList == null){
            orderList = new MutableLiveData<>();
        }
        return orderList;
    }
    /**
     * The result key is forwarded unchanged, and the reply goes to queryResult.
     */
    public void fetchResult(String resultKey){
        if(user == null) return;
        service.getResult(user.token, resultKey)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> resp) {
                        // A Resp<String> is stored in a holder typed as BaseResp, so observers see
                        // it only through the BaseResp fields.
                        queryResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, null, ToastUtils::show);
                    }
                });

    }

    public MutableLiveData<BaseResp> getConfirmResult() {
        if(confirmResult == null){
            confirmResult = new MutableLiveData<>();
        }
        return confirmResult;
    }

    public MutableLiveData<Resp<String>> getVerifyResult() {
        if(verifyResult == null){
            verifyResult = new MutableLiveData<>();
        }
        return verifyResult;
    }

    public MutableLiveData<BaseResp> getQueryResult() {
        if(queryResult == null){
            queryResult = new MutableLiveData<>();
        }
        return queryResult;
    }

    public void loadVivoMethod(){
        if(user == null) return;
        // The platform argument is always the string "android".
        service.getVivoMethod(user.token,"android")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<VivoMethod>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<VivoMethod> resp) {
                        // The whole reply is published without a success check; errors publish
                        // nothing.
                        vivoMethod.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }

    public MutableLiveData<Resp<VivoMethod>> getVivoMethod() {
        if(vivoMethod == null){
            vivoMethod = new MutableLiveData<>();
        }
        return vivoMethod;
    }

    public void startVerify(String reqData){
        if(user == null) return;
        // reqData must already be JSON text, because it is wrapped as the body without
        // serialisation.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),reqData);

        service.initVerify(user.token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> resp) {
                        // Each verification reply, successful or not, goes to verifyResult for
                        // observers to check.
                        verifyResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, null, ToastUtils::show);
                    }
                });
    }

}
