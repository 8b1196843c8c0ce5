/*
 * Backs the service-application screens. It pages through applications, loads one application's
 * detail and its H5 content, and withdraws an application. The user comes from the router-provided
 * INewUser, and construction routes to login when none is stored. Requests run on the io scheduler
 * and report into public LiveData on the main thread. Only loadH5 drives the loading flag, whose
 * holder is created by getLoadingState. Request errors get a toast plus a callback that clears the
 * stored user and opens login.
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
import com.brilaza.systemjx.model.entity.ApplyBean;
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

public class MyServiceViewModel extends AndroidViewModel {

    public MutableLiveData<List<ApplyBean>> applyList = new MutableLiveData<>();

    public MutableLiveData<BaseResp> actionResult = new MutableLiveData<>();

    public MutableLiveData<Resp<ApplyBean>> applyDetail = new MutableLiveData<>();

    public MutableLiveData<BaseResp> repealResult = new MutableLiveData<>();

    /**
     * Receives only the data of successful H5 replies; failed replies become a toast instead.
     */
    public MutableLiveData<String> h5Content = new MutableLiveData<>();

    /**
     * Set true when loadH5 subscribes and false when it ends; it stays null until getLoadingState
     * creates it, so that getter must run before loadH5.
     */
    private MutableLiveData<Boolean> loadingState;

    private CommonService service = HttpMethods.getCalls();

    private INewUser userProvider;

    private NewUser user;

    public MyServiceViewModel(@NonNull Application application) {
        super(application);
        Object obj = LRouter.getByJava(INewUser.class);
        if(obj instanceof INewUser){
            userProvider = (INewUser)obj;
        }
        loadUser();
    }

    /**
     * Reads the user once; a null user routes to login without clearing storage.
     */
    private void loadUser(){
        user = userProvider.getUser();
        if(user == null){
            logout(false);
        }
    }

    /**
     * Matches the doOnSubscribe callback shape. postValue can be called from any thread, so the
     * flag can be set wherever the callback runs.
     */
    private void showLoading(Disposable d) throws Throwable{
        loadingState.postValue(Boolean.TRUE);
    }

    /**
     * Used by doFinally, so the flag drops on success, on error and on disposal alike.
     */
    private void hideLoading() throws Throwable{
        loadingState.postValue(Boolean.FALSE);
    }

    public void loadH5(String applyId){
        // Skips the call when there is no user or the applyId is null or empty; in that case the
        // loading flag is never touched.
        if(user == null || applyId == null || applyId.length() <= 0){
            return;
        }
        // doFinally sits before observeOn, so hideLoading may run on the io thread. That is why
        // both flag helpers post rather than set.
        service.findH5(user.token,applyId)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> stringResp) {
                        // A successful reply publishes the H5 string. Otherwise the server message
                        // is shown and h5Content keeps its previous value.
                        if(stringResp.success){
                            h5Content.setValue(stringResp.data);
                        }else {
                            ToastUtils.show(stringResp.message);
                        }

                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e,this::retry, ToastUtils::show);
                    }
                    private void retry(){
                        logout(true);
                    }
                });

    }

    public void loadApplyPage(String submitTime, int orderType){
        if(user == null){
            return;
        }
        // Builds {tagName: submitTime, pageNo: orderType, pageSize: 30}. For example, submitTime
        // "x" and orderType 2 ask for page 2 with 30 rows under tag "x".
        Map<String,Object> param = new HashMap<>();
        param.put("tagName",submitTime);
        param.put("pageNo",orderType);
        param.put("pageSize",30);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),(new Gson()).toJson(param));

        service.findPage(user.token,body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ApplyBean>>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<ApplyBean>> resp) {
                        // Each reply's data replaces the list, with no check of the success flag
                        // and no appending across pages.
                        applyList.setValue(resp.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e,this::retry, ToastUtils::show);
                    }
                    private void retry(){
                        logout(true);
                    }
                });

    }

    /**
     * Returns the holder as read-only LiveData, so only this class can change the flag.
     */
    public LiveData<Boolean> getLoadingState() {
        if(loadingState == null){
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    /**
     * With local set to true, the stored user is cleared first. Either way, pending toasts are
     * cancelled and the login route opens.
     */
    public void logout(boolean local){
        if(local){
            userProvider.setUser(null);
        }
        ToastUtils.cancel();
        LRouter.build("/host/login", null).navigation(null, null);
    }

    public void loadApplyDetail(String orderID){
        if(user == null){
            return;
        }
        service.serviceIssueDetail(user.token,orderID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<ApplyBean>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<ApplyBean> resp) {
                        // The whole reply is published, so observers must check its success flag
                        // themselves.
                        applyDetail.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e,this::retry, ToastUtils::show);
                    }
                    private void retry(){
                        logout(true);
                    }
                });

    }

    public void repealApply(String issueId,String applyID){
        if(user == null){
            return;
        }
        Map<String,Object> param = new HashMap<>();
        // Only applyId goes in the JSON body; issueId is passed separately to the repeal call.
        param.put("applyId",applyID);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),(new Gson()).toJson(param));

        service.serviceIssueRepeal(user.token,issueId,body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp resp) {
                        // Repeal replies use their own holder, so they stay apart from
                        // actionResult.
                        repealResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e,this::retry, ToastUtils::show);
                    }
                    private void retry(){
                        logout(true);
                    }
                });

    }
}
