/*
 * Backs the main screen with one observable holder per kind of server result, each filled by a
 * query method that runs a commonService request on an IO thread and delivers the reply on the
 * main thread. Most holders are created lazily by their getter, but the query callbacks write to
 * the field directly, so a caller must call the matching getter before the query's result arrives.
 * Requests needing a session return early without the inherited user, and several error paths hand
 * the failure to AppUtils.handleError along with a login redirect and a toast function.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.AdviceBean;
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.model.entity.BusinessNotify;
import com.brilaza.systemjx.model.entity.ChildrenBean;
import com.brilaza.systemjx.model.entity.FaceConfigBean;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.model.entity.MyUserPosition;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.Update;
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
 * Relies on the inherited user, commonService and navigateToLogin(boolean); every request here
 * reads user.token at call time rather than caching it.
 */
public class MainJxViewModel extends AbstractJxViewModel {
    private MutableLiveData<Resp<MyUserPosition>> userPosition;
    private MutableLiveData<Resp<MyUserInfo>> userInfo;
    /**
     * Unlike the other holders it is created eagerly and public, so queryItemRecord can write to
     * it without a prior getter call; it keeps only the list, not the response's success flag or
     * message.
     */
    public MutableLiveData<List<ProgressListBean>> progressList = new MutableLiveData<>();
    private MutableLiveData<Update> update;
    private MutableLiveData<Resp<ActionDetail>> actionDetail;
    private MutableLiveData<Resp<List<AdviceBean>>> advice;
    private MutableLiveData<Resp<List<AdviceBean>>> adviceMain;
    private MutableLiveData<Resp<List<BusinessNotify>>> businessNotify;
    private MutableLiveData<Resp<String>> tip;
    private MutableLiveData<Resp<List<ChildrenBean>>> children;
    private MutableLiveData<Resp<HeadPhotoBean>> headPhoto;
    /**
     * Receives the page address returned by findH5, and only when that reply reports success.
     */
    private MutableLiveData<String> h5Url;
    /**
     * Shared by the item-detail and H5 requests: true while either is in flight, false once it
     * ends, so overlapping requests can clear the flag early.
     */
    private MutableLiveData<Boolean> loading;
    private MutableLiveData<String> assessBtn;
    private MutableLiveData<Resp<FaceConfigBean>> faceConfig;
    /**
     * True when the findPage query returned at least one record, false when it returned none.
     */
    private MutableLiveData<Boolean> hasApply;

    /**
     * Sends a location trace tagged with the given action; it needs both a user and a token, and
     * skips the request entirely when location or address are not usable.
     */
    public void reportTrace(ChangeSchoolViewModel.IssueType issueType) {
        if (user == null || user.token == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        // Only report when a valid location and address are known
        if (!("" + MyTinkerApp.getInstance().latitude).equals(Double.MIN_VALUE + "") && !(MyTinkerApp.getInstance().latitude <= 0) && !("" + MyTinkerApp.getInstance().longitude).equals(Double.MIN_VALUE + "") && !(MyTinkerApp.getInstance().longitude <= 0) && MyTinkerApp.getInstance().address != null && MyTinkerApp.getInstance().address.length() != 0) {
            // Reached only when both coordinates are above zero and an address is present; the
            // coordinates go out as decimal strings built by concatenation, so 30.5 is sent as
            // "30.5".
            map.put("address", MyTinkerApp.getInstance().address);
            map.put("latitude", MyTinkerApp.getInstance().latitude + "");
            map.put("longitude", MyTinkerApp.getInstance().longitude + "");
            // The action code comes from the IssueType's number field.
            map.put("actionCode", issueType.number);
            // Joins manufacturer, device name and a fixed tag with single spaces into one
            // descriptive string.
            map.put("appData", Build.MANUFACTURER + " " + Build.DEVICE + " 0.1.124");
            // Gson turns the map into the JSON request body; because the map is a HashMap, the key
            // order in the JSON is not fixed.
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
            // The subscription is not kept and every callback is empty, so the outcome is ignored
            // and the request cannot be cancelled.
            commonService.appTrace(user.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onSuccess(BaseResp result) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    public MainJxViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * Asks findPage for the first page (page 0, at most 30 records) matching tagName and
     * businessType, and only records whether any exist; it checks for a user but not for a token.
     */
    public void queryHasApply(String tagName, int businessType) {
        if (user == null) {
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("tagName", tagName);
        map.put("pageNo", 0);
        map.put("pageSize", 30);
        map.put("businessType", businessType);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
        commonService.findPage(user.token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ApplyBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<ApplyBean>> response) {
                        // A null or empty list yields false and a list of three records yields
                        // true; getHasApply must have run first or hasApply is still null here.
                        hasApply.setValue(response.data != null && response.data.size() > 0);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // handleError is given a callback that redirects to login and a toast
                        // function for the error text.
                        AppUtils.handleError(e, this::navigateToLogin, ToastUtils::show);
                    }

                    // Inside the anonymous observer, this::navigateToLogin refers to this helper,
                    // which forwards to the outer view model with true.
                    private void navigateToLogin() {
                        MainJxViewModel.this.navigateToLogin(true);
                    }
                });
    }


    public LiveData<Resp<ActionDetail>> getActionDetail() {
        if (actionDetail == null) {
            actionDetail = new MutableLiveData<>();
        }
        return actionDetail;
    }

    /**
     * Returns the MutableLiveData itself, so callers can also set values; the same holds for the
     * getters of adviceMain, faceConfig, headPhoto, h5Url and userPosition.
     */
    public MutableLiveData<Resp<List<AdviceBean>>> getAdvice() {
        if (advice == null) {
            advice = new MutableLiveData<>();
        }
        return advice;
    }

    public MutableLiveData<Resp<List<AdviceBean>>> getAdviceMain() {
        if (adviceMain == null) {
            adviceMain = new MutableLiveData<>();
        }
        return adviceMain;
    }

    /**
     * Fetches the label for the assess button; it needs both user and token, and network errors
     * are ignored, leaving the previous value.
     */
    public void queryAssessBtn() {
        if (user != null && user.token != null) {
            commonService.getAssessBtn(user.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<String>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<String> result) {
                            if (result.success) {
                                // Only successful replies update the label; a reply with success
                                // false shows its message as a toast instead.
                                assessBtn.setValue(result.data);
                            } else ToastUtils.show(result.message);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    public LiveData<String> getAssessBtn() {
        if (assessBtn == null) {
            assessBtn = new MutableLiveData<>();
        }
        return assessBtn;
    }

    public LiveData<Resp<List<BusinessNotify>>> getBusinessNotify() {
        if (businessNotify == null) {
            businessNotify = new MutableLiveData<>();
        }
        return businessNotify;
    }

    /**
     * Needs no session: no token is passed and no user check is made.
     */
    public void queryBusinessTip(int businessType) {
        commonService.getBusinessTip(businessType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> result) {
                        // The whole response is published even when success is false, so observers
                        // must check success themselves.
                        tip.setValue(result);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network failures only produce a toast with the text from
                        // AppUtils.getErrorMessage; tip is left unchanged.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<String>> getTip() {
        if (tip == null) {
            tip = new MutableLiveData<>();
        }
        return tip;
    }

    public LiveData<Resp<List<ChildrenBean>>> getChildren() {
        if (children == null) {
            children = new MutableLiveData<>();
        }
        return children;
    }

    public MutableLiveData<Resp<FaceConfigBean>> getFaceConfig() {
        if (faceConfig == null) {
            faceConfig = new MutableLiveData<>();
        }
        return faceConfig;
    }

    public LiveData<Boolean> getHasApply() {
        if (hasApply == null) {
            hasApply = new MutableLiveData<>();
        }
        return hasApply;
    }

    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhoto() {
        if (headPhoto == null) {
            headPhoto = new MutableLiveData<>();
        }
        return headPhoto;
    }

    /**
     * Checks for a user but not for a token before sending user.token.
     */
    public void queryHeadPhoto() {
        if (user == null) {
            return;
        }
        commonService.getHeadPhoto(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<HeadPhotoBean> response) {
                        // The full response is stored, leaving any check of its success flag to
                        // observers.
                        headPhoto.setValue(response);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::navigateToLogin, ToastUtils::show);
                    }

                    private void navigateToLogin() {
                        MainJxViewModel.this.navigateToLogin(true);
                    }
                });
    }

    //getItemActionDetail
    public void queryItemActionDetail(String type, String taskId) {
        if (user == null || user.token == null) {
            return;
        }
        // The body carries the user's id as studentId, taskId as itemActionId and, only when type
        // is non-null, type as bizId.
        Map<String, Object> map = new HashMap<>();
        map.put("studentId", user.id);
        if (type != null) {
            map.put("bizId", type);
        }
        map.put("itemActionId", taskId);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
        // The result lands in actionDetail, which clickItemBtn also writes, so observers of
        // getActionDetail see replies from both.
        commonService.getItemActionDetail(user.token, body)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showLoadingItem)
                .doFinally(this::hideLoadingItem)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<ActionDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {


                    }

                    @Override
                    public void onSuccess(Resp<ActionDetail> result) {
                        actionDetail.setValue(result);
                    }

                    // Errors are ignored, so after a failure only the loading flag changes.
                    @Override
                    public void onError(Throwable e) {
                    }
                });
    }

    /**
     * Sends the click for the given item and needs both user and token; the returned detail
     * replaces the current actionDetail value, and errors are ignored.
     */
    public void clickItemBtn(String itemId) {
        if (user != null && user.token != null) {
            commonService.clickItemBtn(user.token, itemId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<ActionDetail>>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<ActionDetail> value) {
                            actionDetail.setValue(value);
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    public MutableLiveData<String> getH5Url() {
        if (h5Url == null) {
            h5Url = new MutableLiveData<>();
        }
        return h5Url;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    public LiveData<Update> getUpdate() {
        if (update == null) {
            update = new MutableLiveData<>();
        }
        return update;
    }

    public void studentRegister() {
        if (user == null || user.token == null) {
            return;
        }
        // Registers the current student; the returned user info goes to userInfo, and a failure
        // goes to handleError with the login redirect.
        commonService.studentRegistration(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<MyUserInfo>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<MyUserInfo> myUserInfoResp) {
                        userInfo.setValue(myUserInfoResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::navigateToLogin, ToastUtils::show);
                    }

                    private void navigateToLogin() {
                        MainJxViewModel.this.navigateToLogin(true);
                    }
                });
    }

    public LiveData<Resp<MyUserInfo>> getUserInfo() {
        if (userInfo == null) {
            userInfo = new MutableLiveData<>();
        }
        return userInfo;
    }

    /**
     * 获取正在进行的项目记录is_success
     *
     * @param itemId
     */
    public void queryOngoingItemRecord(String itemId) {
        // Needs both user and token; the server's record is published to userPosition, so
        // getUserPosition must have been called first.
        if (user == null || user.token == null) {
            return;
        }
        commonService.queryOngoingItemRecord(user.token, itemId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<MyUserPosition>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<MyUserPosition> myUserPositionResp) {
                        userPosition.setValue(myUserPositionResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::navigateToLogin, ToastUtils::show);
                    }

                    private void navigateToLogin() {
                        MainJxViewModel.this.navigateToLogin(true);
                    }
                });
    }

    public MutableLiveData<Resp<MyUserPosition>> getUserPosition() {
        if (userPosition == null) {
            userPosition = new MutableLiveData<>();
        }
        return userPosition;
    }

    /**
     * 申请ic卡的请求
     */
    public void applyIcCard(String icCardNo) {
        if (user == null) {
            return;
        }
        // The result is shown only as a toast: no holder is updated, so nothing can observe the
        // outcome.
        commonService.icCardApply(user.token, icCardNo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp baseResp) {
                        if (baseResp.success) {
                            ToastUtils.show("申请已提交");
                        } else ToastUtils.show(baseResp.message == null ? "申请失败" : baseResp.message);

                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, ()->MainJxViewModel.this.navigateToLogin(true), ToastUtils::show);
                    }
                });
    }

    /**
     * 获取走正常流程的申请进度
     */
    public void queryItemRecord(String tagName, String taskId) {
        if (user == null) {
            return;
        }
        // Checks for a user but not for a token; only listResp.data reaches progressList, which
        // may therefore be set to null.
        commonService.queryItemRecord(user.token, tagName, taskId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ProgressListBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<ProgressListBean>> listResp) {
                        progressList.setValue(listResp.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::navigateToLogin, ToastUtils::show);
                    }

                    private void navigateToLogin() {
                        MainJxViewModel.this.navigateToLogin(true);
                    }
                });
    }

    /**
     * Needs no session; errors are ignored, so a failed check leaves update without a new value.
     */
    public void checkUpdate() {
        commonService.update()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Update>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Update update) {
                        // The qualified field name is needed because the parameter update shadows
                        // the field.
                        MainJxViewModel.this.update.setValue(update);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Uses a different endpoint from queryAdviceMain and fills the separate advice holder; errors
     * are ignored.
     */
    public void queryAdvice() {
        commonService.advice()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<AdviceBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<AdviceBean>> listResp) {
                        advice.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                    }
                });

    }

    /**
     * Counterpart of queryAdvice that fills adviceMain; the two holders never share values.
     */
    public void queryAdviceMain() {
        commonService.adviceMain()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<AdviceBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<AdviceBean>> listResp) {
                        adviceMain.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                    }
                });
    }

    /**
     * Needs no session; the full response goes to businessNotify and errors are ignored.
     */
    public void queryBusinessNotify() {
        commonService.businessNotify().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<BusinessNotify>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<BusinessNotify>> listResp) {
                        businessNotify.setValue(listResp);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Checks for a user but not for a token; errors are ignored, so faceConfig keeps its last
     * value.
     */
    public void queryFaceConfig() {
        if (user == null) {
            return;
        }
        commonService.faceConfig(user.token).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceConfigBean>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<FaceConfigBean> resp) {
                        faceConfig.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }

    /**
     * Takes the Disposable and declares Throwable so it matches the doOnSubscribe consumer;
     * postValue is used because the Rx callbacks may run off the main thread.
     */
    private void showLoadingH5(Disposable d) throws Throwable {
        loading.postValue(true);
    }

    /**
     * doFinally sits before observeOn, so it may run on the IO thread, which is why postValue is
     * used rather than setValue.
     */
    private void hideLoadingH5() throws Throwable {
        loading.postValue(false);
    }

    public void queryH5(String id) {
        // A null or empty id returns before any request, so loading is not touched.
        if (user == null || id == null || id.length() <= 0) {
            return;
        }
        commonService.findH5(user.token, id)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showLoadingH5)
                .doFinally(this::hideLoadingH5)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> response) {
                        // On success the URL is published; otherwise the server's message is shown
                        // and h5Url keeps its previous value.
                        if (response.success) {
                            h5Url.setValue(response.data);
                        } else {
                            ToastUtils.show(response.message);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, ()->MainJxViewModel.this.navigateToLogin(true), ToastUtils::show);
                    }
                });
    }


    /**
     * Same behaviour as hideLoadingH5, kept as a separate pair for the item-detail request.
     */
    private void hideLoadingItem() throws Throwable {
        loading.postValue(false);
    }

    private void showLoadingItem(Disposable d) throws Throwable {
        loading.postValue(true);
    }


}
