/*
 * Runs the network requests for a set of school and application screens and hands each response to
 * the UI through LiveData. Each request method builds its parameters, usually a HashMap that Gson
 * turns into a JSON RequestBody, calls CommonService on the RxJava io scheduler, switches to the
 * main thread, and writes the result into one LiveData field. Most of those fields are created
 * lazily by their getters, so a screen has to call the getter (normally to observe it) before it
 * triggers the request that fills it. The logged-in user is read once from the router-provided
 * INewUser service and cached in currentUser. Methods that need it either open the login route,
 * return quietly, or send a null token. Most failures go to AppUtils.handleError with
 * redirectToLogin(true) as the callback, and several list loaders only show a toast.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;
import android.os.Build;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.app.MyTinkerApp;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.ActionDetail;
import com.brilaza.systemjx.model.entity.AppScanBean;
import com.brilaza.systemjx.model.entity.ApplyBean;
import com.brilaza.systemjx.model.entity.BizInfoBean;
import com.brilaza.systemjx.model.entity.ChildrenBean;
import com.brilaza.systemjx.model.entity.HeadPhotoBean;
import com.brilaza.systemjx.model.entity.ImageBean;
import com.brilaza.systemjx.model.entity.Item;
import com.brilaza.systemjx.model.entity.MyUserInfo;
import com.brilaza.systemjx.model.entity.ProgressListBean;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.brilaza.systemjx.model.entity.SchoolBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import utils.ToastUtils;

/**
 * Keeps no Disposable from any subscription, because every onSubscribe below is empty. A request
 * already started therefore delivers into its LiveData whenever it completes.
 */
public class ChangeSchoolViewModel extends AndroidViewModel {

    /**
     * Filled by scanApp. Like most fields declared here, it stays null until getAppScanResult
     * creates it.
     */
    private MutableLiveData<Resp<AppScanBean>> appScanResult;

    /**
     * Filled by registerStudent once the registration call succeeds.
     */
    private MutableLiveData<Resp<MyUserInfo>> studentRegistrationResult;

    /**
     * Filled by loadChildrenSelectItems on success only; on failure that method loads progressList
     * instead.
     */
    private MutableLiveData<Resp<List<ChildrenBean>>> childrenList;

    /**
     * Filled by activate. It is created on demand by getActivateResult.
     */
    private MutableLiveData<BaseResp> activateResult;

    /**
     * Filled by uploadAttachments with the server's BaseResp.
     */
    private MutableLiveData<BaseResp> uploadResult;

    private MutableLiveData<Resp<UserAuthBean>> userAuthResult;

    /**
     * Filled by clickItemButton with the detail of the clicked action.
     */
    private MutableLiveData<Resp<ActionDetail>> actionDetailResult;

    private MutableLiveData<Resp<List<Item>>> ceaTypes;

    private MutableLiveData<Resp<HeadPhotoBean>> headPhotoResult;

    private MutableLiveData<Resp<List<Item>>> serviceTypes;

    /**
     * Shared by loadDriveTypes and loadDropOutTypes, so an observer of getDriveTypes receives
     * whichever of the two lists arrived last.
     */
    private MutableLiveData<Resp<List<Item>>> driveTypes;

    private MutableLiveData<Resp<List<Item>>> orderList;

    private MutableLiveData<Resp<List<Item>>> items;

    private MutableLiveData<Resp<List<Item>>> areas;

    /**
     * Filled by loadAgreement and exposed through getAgreementResult.
     */
    private MutableLiveData<Resp<String>> agreementText;

    /**
     * Filled by loadDefaultBusinessTip, which always asks for business type 8.
     */
    private MutableLiveData<Resp<String>> defaultBusinessTip;

    /**
     * Filled by loadBusinessTip for the caller's type and exposed through getBusinessTip, not
     * through a getter named after the field.
     */
    private MutableLiveData<Resp<String>> businessTipByType;

    /**
     * Shared by loadItemList and queryItemRecords. It holds only the response's data list, so the
     * Resp wrapper and its success flag are dropped, and a null data field publishes null.
     */
    private MutableLiveData<List<ProgressListBean>> progressList;

    /**
     * Holds only the data list from queryItemActions.
     */
    private MutableLiveData<List<ProgressListBean.ItemActionDtoListDTO>> itemActionList;

    /**
     * Carries both outcomes of uploadPhoto: the server response on success, and on failure a Resp
     * that showError builds with success set to false.
     */
    private MutableLiveData<Resp<String>> uploadState;

    /**
     * Set to true and then false around uploadPhoto through postValue, which may be called from a
     * background thread.
     */
    private MutableLiveData<Boolean> loading;

    /**
     * True when checkTaggedPages found at least one matching page, and false otherwise.
     */
    private MutableLiveData<Boolean> hasTaggedPages;

    private MutableLiveData<String> messageText;

    /**
     * Shared by queryBizInfoByCategory and queryBizInfoByOrgType, so the last response to arrive
     * replaces the list.
     */
    private MutableLiveData<List<BizInfoBean>> bizInfoList;

    /**
     * Created eagerly and public, unlike the lazy fields above, so queryNearSchools can write to
     * it without any getter having run.
     */
    public MutableLiveData<List<SchoolBean>> schoolList = new MutableLiveData<>();

    /**
     * Created eagerly and filled by applyAction.
     */
    public MutableLiveData<BaseResp> baseResult = new MutableLiveData<>();

    public MutableLiveData<Resp<QuestionBean>> questionResult = new MutableLiveData<>();


    /**
     * Retrofit-style service obtained from HttpMethods. Every network call in this class goes
     * through it.
     */
    private CommonService apiService;

    /**
     * Source of the stored login. redirectToLogin also clears the stored login through it.
     */
    private INewUser userService;

    /**
     * Snapshot of the logged-in user taken by initUser. It is null when nobody is logged in and is
     * set back to null by redirectToLogin(true).
     */
    private NewUser currentUser;

    /**
     * Wires both services before reading the user, because initUser dereferences userService.
     */
    public ChangeSchoolViewModel(@NonNull Application application) {
        super(application);
        this.apiService = HttpMethods.getCalls();
        // Looks the implementation up by interface through the router. The cast assumes the router
        // returns an INewUser for that key.
        this.userService = (INewUser) LRouter.getByJava(INewUser.class);
        // Reads the user right away, so the token checks in the request methods hold from the
        // first call.
        initUser();
    }

    public void initUser() {
        // Copies the user at call time and does not follow later changes. After a new login, call
        // this again, or the methods keep seeing null or the old token.
        currentUser = userService.getUser();
    }

    public void scanApp(String appId) {
        // Sends appId itself as the body under a JSON media type, without wrapping it in an
        // object.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), appId);
        // Sends a null token when nobody is logged in and leaves it to the server to reject the
        // call.
        apiService.appScan(currentUser != null ? currentUser.token : null, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<AppScanBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<AppScanBean> appScanBeanResp) {
                        // Throws a NullPointerException if getAppScanResult has not been called
                        // before the response arrives, since the field is only created there.
                        appScanResult.setValue(appScanBeanResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Gives handleError a logout-and-login action and ToastUtils::show as the
                        // message sink. handleError decides which of the two it uses.
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void registerStudent() {
        // Registration needs a token, so a missing user or token opens the login route and no
        // request is made.
        if (currentUser == null || currentUser.token == null) {
            LRouter.build("/host/login", null).navigation(null, null);
            return;
        }
        apiService.studentRegistration(currentUser.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<MyUserInfo>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<MyUserInfo> myUserInfoResp) {
                        studentRegistrationResult.setValue(myUserInfoResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void loadChildrenSelectItems() {
        // Loads the children options. A missing user sends a null token.
        apiService.childrenSelectItem(currentUser == null ? null : currentUser.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ChildrenBean>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<ChildrenBean>> listResp) {
                        // Publishes the whole Resp, success flag included, so observers must check
                        // it themselves.
                        childrenList.setValue(listResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any failure this loads the item list into progressList instead of
                        // reporting the error, so the screen hears of it only through that other
                        // LiveData.
                        loadItemList();
                    }
                });
    }

    public void activate() {
        if (currentUser == null) {
            LRouter.build("/host/login", null).navigation(null, null);
            return;
        }
        // Fixed parameters: the body is always {"cityCode":"0573","driverType":"C1"}, whatever the
        // user is.
        HashMap<String, Object> params = new HashMap<>();
        params.put("cityCode", "0573");
        params.put("driverType", "C1");

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                new Gson().toJson(params)
        );
        // Passes currentUser.token unchecked, because only a null user is guarded above.
        apiService.activate(currentUser.token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp baseResp) {
                        activateResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void uploadAttachments(String businessApplyId, ArrayList<ImageBean> attachments) {
        // Returns without any request, toast or navigation when nobody is logged in, so
        // uploadResult simply never changes.
        if (currentUser == null) {
            return;
        }
        // Gson serializes the ImageBean list as a nested array, which gives
        // {"businessApplyId":"…","attachments":[{…},…]}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("businessApplyId", businessApplyId);
        params.put("attachments", attachments);
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        apiService.testUpload(currentUser.token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp baseResp) {
                        uploadResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    /**
     * Lazy getter. It returns the same instance on every call, which is the one the matching
     * request writes to, so observe it before the request is made.
     */
    public MutableLiveData<BaseResp> getActivateResult() {
        if (activateResult == null) {
            activateResult = new MutableLiveData<>();
        }
        return activateResult;
    }

    public LiveData<Resp<MyUserInfo>> getStudentRegistrationResult() {
        if (studentRegistrationResult == null) {
            studentRegistrationResult = new MutableLiveData<>();
        }
        return studentRegistrationResult;
    }

    public LiveData<BaseResp> getUploadResult() {
        if (uploadResult == null) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    public LiveData<Resp<List<ChildrenBean>>> getChildrenList() {
        if (childrenList == null) {
            childrenList = new MutableLiveData<>();
        }
        return childrenList;
    }

    public LiveData<Resp<AppScanBean>> getAppScanResult() {
        if (appScanResult == null) {
            appScanResult = new MutableLiveData<>();
        }
        return appScanResult;
    }

    public void findIdentityAuth() {
        // Quietly skips the request without a token, so userAuthResult keeps its previous value.
        if (currentUser == null || currentUser.token == null) return;
        apiService.findIdentityAuthSelf(currentUser.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserAuthBean>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<UserAuthBean> userAuthBeanResp) {
                        userAuthResult.setValue(userAuthBeanResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public LiveData<Resp<UserAuthBean>> getUserAuthResult() {
        if (userAuthResult == null) {
            userAuthResult = new MutableLiveData<>();
        }
        return userAuthResult;
    }

    public void loadItemList() {
        // Runs with a null token when nobody is logged in, as in the other loaders that use the
        // same ternary.
        apiService.queryItemList(currentUser == null ? null : currentUser.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ProgressListBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<ProgressListBean>> listResp) {
                        // Unwraps listResp.data. For example, a response with data [a, b]
                        // publishes [a, b], and one with null data publishes null.
                        progressList.setValue(listResp.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void queryItemActions(String businessApplyId, String itemCode) {

        // Only the user object is checked, so a user whose token is null still sends the request
        // with a null token.
        if (currentUser == null) return;
        // The server selects the actions by apply id and item code. The result goes to
        // itemActionList, not to progressList.
        apiService.queryItemActionByParentId(currentUser.token, businessApplyId, itemCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ProgressListBean.ItemActionDtoListDTO>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<ProgressListBean.ItemActionDtoListDTO>> listResp) {
                        itemActionList.setValue(listResp.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void queryItemRecords(String businessId, String itemCode) {
        if (currentUser == null) return;
        // Writes into the same progressList as loadItemList. If both are in flight, whichever
        // completes last decides what the screen shows.
        apiService.queryItemRecord(currentUser.token, businessId, itemCode)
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
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });

    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    /**
     * Returns the mutable type, so callers can also set the list themselves, for example to clear
     * it.
     */
    public MutableLiveData<List<ProgressListBean>> getProgressList() {
        if (progressList == null) {
            progressList = new MutableLiveData<>();
        }
        return progressList;
    }

    public MutableLiveData<List<ProgressListBean.ItemActionDtoListDTO>> getItemActionList() {
        if (itemActionList == null) {
            itemActionList = new MutableLiveData<>();
        }
        return itemActionList;
    }

    public void loadServiceTypes() {
        // Needs no token, so it works before login as well.
        apiService.getServiceTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> items) {
                        serviceTypes.setValue(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Only shows the error text. It never logs out or redirects, unlike the
                        // user-bound requests.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public void clickItemButton(String businessApplyId, String actionCode) {
        // Needs both a user and a token. Without them nothing is sent and actionDetailResult is
        // left as it was.
        if (currentUser == null || currentUser.token == null) return;
        // Only actionCode reaches the service, together with the token.
        apiService.clickItemBtn(currentUser.token, actionCode)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<ActionDetail>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<ActionDetail> actionDetailResp) {
                        actionDetailResult.setValue(actionDetailResp);

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    public void loadCeaTypes() {
        // Public lookup without a token. The result goes unwrapped into ceaTypes on the main
        // thread.
        apiService.getCeaTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> items) {
                        ceaTypes.setValue(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * Returns the mutable instance that clickItemButton fills, creating it on the first call.
     */
    public MutableLiveData<Resp<ActionDetail>> getActionDetailResult() {
        if (actionDetailResult == null) {
            actionDetailResult = new MutableLiveData<>();
        }
        return actionDetailResult;
    }

    public void loadOrderList() {
        // Public lookup without a token, filling orderList.
        apiService.getOrderList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> items) {
                        orderList.setValue(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public String getUserId() {
        // Returns null when there is no user or no id, so callers must check it before use.
        if (currentUser == null || currentUser.id == null) return null;
        return currentUser.id;
    }

    public String getToken() {
        // Same null rule as getUserId: null means there is no usable login.
        if (currentUser == null || currentUser.token == null) return null;
        return currentUser.token;
    }

    public void applyAction(String actionCode, HashMap<String, Object> body) {
        // Quietly returns when nobody is logged in, so baseResult is not updated.
        if (currentUser == null) return;
        // Serializes the caller's map as it is. The keys and value types the server expects are
        // the caller's job.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(body));
        // actionCode selects the server action, and the JSON body carries that action's data.
        apiService.apply(currentUser.token, actionCode, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp baseResp) {
                        baseResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void uploadPhoto(File file) {
        // Compresses the image inside fromCallable, so the work runs only when subscribed, on the
        // io thread chosen below, and a compression error reaches onError like a network error.
        Single.fromCallable(() -> {
                    Compressor compressor = new Compressor(file, false);
                    return compressor.compressToBytes();
                })
                .flatMap(this::buildUploadImageRequest)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::onUploadStart)
                .doFinally(this::onUploadFinish)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        // Requires getUploadState to have been called first, because uploadState
                        // is created only there.
                        uploadState.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Passes no login action and sends messages to showError instead of a
                        // toast, so upload failures come back through uploadState.
                        AppUtils.handleError(e, null, ChangeSchoolViewModel.this::showError);
                    }
                });
    }

    private void onUploadStart(Disposable disposable) throws Throwable {
        // Requires getLoading to have been called before uploadPhoto, because loading is created
        // only in that getter.
        loading.postValue(true);
    }

    private void onUploadFinish() throws Throwable {
        loading.postValue(false);
    }

    /**
     * Turns an error message into a failed Resp, so observers of uploadState handle success and
     * failure in one place. For example, a message "timeout" becomes success=false,
     * message="timeout".
     */
    private void showError(String error) {
        Resp<String> resp = new Resp<>();
        resp.success = false;
        resp.message = error;
        uploadState.setValue(resp);
    }

    public LiveData<Resp<String>> getUploadState() {
        if (uploadState == null) {
            uploadState = new MutableLiveData<>();
        }
        return uploadState;
    }

    private SingleSource<Resp<String>> buildUploadImageRequest(byte[] bytes) throws Throwable {
        JSONObject mapParam = new JSONObject();
        // NO_WRAP leaves out line breaks, so the whole image becomes one unbroken Base64 string.
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        // Sends the Base64 text as the raw body with a text media type, not inside JSON.
        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/text;charset=UTF-8"),
                base64);
        // Requests no token, unlike the other uploads.
        return apiService.uploadImage(requestBody);
    }

    /**
     * 检查是否有带有指定标签的资料页面。
     *
     * @param tagName      标签名称
     * @param businessType 申请事项类型
     */
    public void checkTaggedPages(String tagName, int businessType) {
        // Without a user this opens the login route and returns, so hasTaggedPages keeps its
        // previous value.
        if (currentUser == null) {
            LRouter.build("/host/login", null).navigation(null, null);
            return;
        }
        HashMap<String, Object> params = new HashMap<>();
        params.put("tagName", tagName);
        // Asks for page 0 with up to 30 entries. Only whether the list is empty is used.
        params.put("pageNo", 0);
        params.put("pageSize", 30);
        params.put("businessType", businessType);

        RequestBody requestBody = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),
                new Gson().toJson(params)
        );
        apiService.findPage(currentUser.token, requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<ApplyBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<ApplyBean>> listResp) {
                        // Turns the page into a yes/no answer. Null data or an empty list gives
                        // false, and one or more entries give true.
                        hasTaggedPages.setValue(listResp.data != null && listResp.data.size() > 0);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    /**
     * Lazy getter for the list that loadServiceTypes fills.
     */
    public LiveData<Resp<List<Item>>> getServiceTypes() {
        if (serviceTypes == null) {
            serviceTypes = new MutableLiveData<>();
        }
        return serviceTypes;
    }

    public MutableLiveData<Resp<List<Item>>> getOrderList() {
        if (orderList == null) {
            orderList = new MutableLiveData<>();
        }
        return orderList;
    }

    public LiveData<Resp<List<Item>>> getItems() {
        if (items == null) {
            items = new MutableLiveData<>();
        }
        return items;
    }

    public LiveData<Boolean> getHasTaggedPages() {
        if (hasTaggedPages == null) {
            hasTaggedPages = new MutableLiveData<>();
        }
        return hasTaggedPages;
    }

    /**
     * Lazy getter for the list that loadAreas fills. The getter name differs from the field name.
     */
    public LiveData<Resp<List<Item>>> getAreasResult() {
        if (areas == null) {
            areas = new MutableLiveData<>();
        }
        return areas;
    }

    public LiveData<Resp<String>> getBusinessTip() {
        if (businessTipByType == null) {
            businessTipByType = new MutableLiveData<>();
        }
        return businessTipByType;
    }

    public LiveData<Resp<String>> getDefaultBusinessTip() {
        if (defaultBusinessTip == null) {
            defaultBusinessTip = new MutableLiveData<>();
        }
        return defaultBusinessTip;
    }

    public LiveData<Resp<String>> getAgreementResult() {
        if (agreementText == null) {
            agreementText = new MutableLiveData<>();
        }
        return agreementText;
    }

    public MutableLiveData<List<BizInfoBean>> getBizInfoList() {
        if (bizInfoList == null) {
            bizInfoList = new MutableLiveData<>();
        }
        return bizInfoList;
    }

    public void loadAreas() {
        // Public lookup without a token. Errors are only shown as a toast.
        apiService.getAreas()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> items) {
                        areas.setValue(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public void loadAgreement(int businessType) {
        // The businessType argument decides which agreement text the server returns.
        apiService.getAgreement(businessType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        agreementText.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public void loadBusinessTip(int businessType) {
        // Same call as loadDefaultBusinessTip, but for the caller's type, and it fills a different
        // LiveData.
        apiService.getBusinessTip(businessType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        businessTipByType.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public void loadDefaultBusinessTip() {
        // Uses the same endpoint as loadBusinessTip with the fixed type 8, and fills
        // defaultBusinessTip, so the two tips never overwrite each other.
        apiService.getBusinessTip(8)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        defaultBusinessTip.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public MutableLiveData<String> getMessageText() {
        if (messageText == null) {
            messageText = new MutableLiveData<>();
        }
        return messageText;
    }

    public void loadDriveTypes() {
        // Fills driveTypes, the same field that loadDropOutTypes fills.
        apiService.getDriveTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> items) {
                        driveTypes.setValue(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });

    }

    public void loadDropOutTypes() {
        // Uses a different endpoint but publishes into driveTypes, so getDriveTypes observers
        // receive this list too.
        apiService.getDropOutTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<List<Item>> items) {
                        driveTypes.setValue(items);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<List<Item>>> getDriveTypes() {
        if (driveTypes == null) {
            driveTypes = new MutableLiveData<>();
        }
        return driveTypes;
    }

    public LiveData<Resp<List<Item>>> getCeaTypes() {
        if (ceaTypes == null) {
            ceaTypes = new MutableLiveData<>();
        }
        return ceaTypes;
    }

    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhotoResult() {
        if (headPhotoResult == null) {
            headPhotoResult = new MutableLiveData<>();
        }
        return headPhotoResult;
    }

    public void loadHeadPhoto() {
        // With a user the photo request is made; otherwise the else branch opens the login route.
        if (currentUser != null) {
            // Passes currentUser.token unchecked, so a user without a token still sends the
            // request.
            apiService.getHeadPhoto(currentUser.token)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<HeadPhotoBean> headPhotoBeanResp) {
                            // Requires getHeadPhotoResult to have been called first, because this
                            // field is also created lazily.
                            headPhotoResult.setValue(headPhotoBeanResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                        }
                    });
        } else {
            LRouter.build("/host/login", null).navigation(null, null);
        }
    }

    /**
     * 查询业务事项目录
     */
    public void queryBizInfoByCategory(int currentPage, int pageSize, String businessType) {
        // Builds the paged filter. With currentPage 2, pageSize 20 and type "3", the body is
        // {"pageSize":20,"pageNo":2,"scope":"1","orgType":"1","category":"3"}.
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("pageNo", currentPage);
        params.put("scope", "1");
        params.put("orgType", "1");
        params.put("category", businessType);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        // Sends no token. The list goes unwrapped into bizInfoList, replacing the previous page
        // rather than adding to it.
        apiService.stuQueryBizInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<BizInfoBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<BizInfoBean>> listRespItem) {
                        bizInfoList.setValue(listRespItem.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // On failure it logs out and redirects through handleError, even though no
                        // token was sent.
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    /**
     * 查询业务事项目录
     */
    public void queryBizInfoByOrgType(int currentPage, int pageSize, String orgType) {
        // Mirror of queryBizInfoByCategory: here orgType comes from the caller and category is
        // fixed to "2".
        HashMap<String, Object> params = new HashMap<>();
        params.put("pageSize", pageSize);
        params.put("pageNo", currentPage);
        params.put("scope", "1");
        params.put("orgType", orgType);
        params.put("category", "2");
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        apiService.stuQueryBizInfo(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<BizInfoBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<BizInfoBean>> listRespItem) {
                        bizInfoList.setValue(listRespItem.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // Passes no login action, so a failure here can only show a message,
                        // unlike the category variant.
                        AppUtils.handleError(e, null, ToastUtils::show);
                    }
                });
    }

    /**
     * 查询附近园所
     */
    public void queryNearSchools(
            String coordinate,
            String cityCode,
            String nameLike,
            String orgType,
            double lat,
            double lng,
            String orderType,
            int pageNo
    ) {
        // Maps the arguments to server keys: the coordinate text goes under "keyword" and the city
        // code under "areaCode".
        HashMap<String, Object> params = new HashMap<>();
        params.put("keyword", coordinate);
        params.put("areaCode", cityCode);
        // nameLike must not be null, because length() is called on it. An empty string leaves the
        // key out, so no name filter is applied.
        if (nameLike.length() > 0) {
            params.put("nameLike", nameLike);
        }
        params.put("orgType", orgType);
        params.put("latitude", lat);
        params.put("longitude", lng);
        params.put("orderType", orderType);
        params.put("pageNo", pageNo);
        // Asks for pages of 10. pageNo comes from the caller, so the screen tracks paging.
        params.put("pageSize", 10);
        //fixme：硬编码城市限制
        params.put("cityCode", "0573");
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
        apiService.queryNearOrg(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<SchoolBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<SchoolBean>> listRespItem) {
                        // Replaces schoolList with the page just received. Joining pages is left
                        // to the observer.
                        schoolList.setValue(listRespItem.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, () -> redirectToLogin(true), ToastUtils::show);
                    }
                });
    }

    public void reportAppTrace(IssueType issueType) {
        // Reports only for a user with a token, and otherwise does nothing.
        if (currentUser == null || currentUser.token == null) return;
        HashMap<String, Object> params = new HashMap<>();
        // Reports only with a usable location. Each coordinate must be above 0.0 and must not
        // print as the literal 4.9E-324, and the address must be non-empty. For example, a
        // latitude of 0.0 or a null address skips the report entirely, with nothing sent.
        if (!("" + MyTinkerApp.getInstance().latitude).equals("4.9E-324") && !(MyTinkerApp.getInstance().latitude <= 0.0) &&
                !("" + MyTinkerApp.getInstance().longitude).equals("4.9E-324") && !(MyTinkerApp.getInstance().longitude <= 0.0) &&
                MyTinkerApp.getInstance().address != null && MyTinkerApp.getInstance().address.length() != 0) {
            params.put("address", MyTinkerApp.getInstance().address);
            // Sends the coordinates as strings made by concatenation, so they use Java's default
            // double formatting.
            params.put("latitude", "" + MyTinkerApp.getInstance().latitude);
            params.put("longitude", "" + MyTinkerApp.getInstance().longitude);
            // Uses the enum's code as the action. For example, SAFETY_STUDY sends "001001".
            params.put("actionCode", issueType.number);
            // Device summary: the manufacturer and device name from Build, plus a fixed suffix.
            params.put("appData", Build.MANUFACTURER + " " + Build.DEVICE + " 0.1.124");
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));
            // Fire-and-forget request: both callbacks are empty, so neither success nor failure
            // reaches the UI.
            apiService.appTrace(currentUser.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResp baseResp) {
                        }

                        @Override
                        public void onError(Throwable e) {
                        }
                    });
        }
    }

    /**
     * When needLogout is true, the stored user is cleared through userService and the currentUser
     * field here, so the expired token is not sent again; initUser() reads the next login.
     */
    public void redirectToLogin(boolean needLogout) {
        if (needLogout) {
            userService.setUser(null);
            currentUser = null;
        }
        // Cancels any visible toast before navigating, so no message stays on screen over the
        // login page.
        ToastUtils.cancel();
        // Opens the login route without a context or callback. The router handles the rest.
        LRouter.build("/host/login", null).navigation(null, null);
    }

    /**
     * Tags the actions that reportAppTrace sends. Each constant pairs a numeric code with a
     * display label.
     */
    public enum IssueType {
        ISSUE_HELP_DRIVER_APPLY("000001", "新报名"),
        ISSUE_HELP_CHANGE_SCHOOL_APPLY("000002", "外地转入"),
        ISSUE_HELP_DJ_TEST("000003", "官方理论题库(道交中心)"),
        ISSUE_HELP_HEAD_PHOTO_CAPTURE("000004", "证件照"),
        ISSUE_HELP_LOCATION("000005", "跟踪定位"),
        ISSUE_HELP_SIGN_IN("000006", "打卡签到"),
        ISSUE_HELP_SIGN_OUT("000007", "打卡签退"),
        SAFETY_STUDY("001001", "警示教育学习");


        /**
         * The code sent to the server as actionCode.
         */
        public String number;
        /**
         * A public field with the same name as Enum's name() method. name() still returns the
         * constant's identifier, not this label.
         */
        public String name;

        IssueType(String number, String name) {
            this.number = number;
            this.name = name;
        }
    }

}
