/*
 * Backs the question screens. It loads the user's issue list, confirms an issue as resolved, sends
 * and loads talk messages, and uploads a compressed image. The user comes from the router-provided
 * INewUser, and construction routes to the login page when none is stored. Requests run on the io
 * scheduler and report on the main thread, mostly into public LiveData fields. The upload result
 * holder is the exception: it is created only by getUploadResult. Request errors go to
 * AppUtils.handleError together with a toast callback and, for the network requests, a callback
 * that clears the stored user and opens login.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.ImageBean;
import com.brilaza.systemjx.model.entity.QuestionBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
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
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import utils.ToastUtils;

public class MyQuestionViewModel extends AndroidViewModel {

    /**
     * Filled with the issue list data from loadIssueList, whether or not the reply reports
     * success.
     */
    public MutableLiveData<List<QuestionBean>> questionList = new MutableLiveData<>();

    /**
     * Shared by resolveIssue and sendTalkMessage, so an observer cannot tell from this holder
     * alone which action replied.
     */
    public MutableLiveData<BaseResp> actionResult = new MutableLiveData<>();

    /**
     * Declared here, but no method in this class sets it.
     */
    public MutableLiveData<Resp<QuestionBean>> questionDetail = new MutableLiveData<>();

    /**
     * Receives the full talk-message reply, including its flags and message, from
     * loadTalkMessages.
     */
    public MutableLiveData<Resp<List<QuestionBean.OperationsDTO>>> operationsList = new MutableLiveData<>();

    private CommonService service = HttpMethods.getCalls();

    private INewUser userProvider;

    private NewUser user;

    /**
     * Created only by getUploadResult; uploadImageFile posts into it, so the getter has to run
     * before an upload finishes.
     */
    private MutableLiveData<Resp<String>> uploadResult;

    public MyQuestionViewModel(@NonNull Application application) {
        super(application);
        Object obj = LRouter.getByJava(INewUser.class);
        if(obj instanceof INewUser){
            userProvider = (INewUser)obj;
        }
        // Loads the user right away, so a missing user sends the app to login during construction.
        loadUser();
    }

    public LiveData<Resp<String>> getUploadResult() {
        if(uploadResult == null){
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    /**
     * The user is public to reload, so a caller can refresh the cached user after it changes; a
     * null result triggers navigation without clearing storage.
     */
    public void loadUser(){
        user = userProvider.getUser();
        if(user == null){
            logout(false);
        }
    }

    /**
     * With local set to true, the stored user is cleared before navigating. With false, only
     * navigation happens, which suits the case where nothing is stored.
     */
    public void logout(boolean local){
        if(local){
            userProvider.setUser(null);
        }
        ToastUtils.cancel();
        // Any pending toast is cancelled first, then the login route is opened with no extras or
        // callback.
        LRouter.build("/host/login", null).navigation(null, null);
    }

    public void resolveIssue(String orderID){
        if(user == null){
            return;
        }
        // The order ID is passed straight to the confirm-resolve call along with the cached token.
        service.studentIssueConfirmResolve(user.token,orderID)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp resp) {
                        actionResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // retry is handed to the error handler as its second callback; it logs out
                        // locally rather than repeating the request.
                        AppUtils.handleError(e,this::retry, ToastUtils::show);
                    }
                    private void retry(){
                        logout(true);
                    }
                });
    }

    public void loadIssueList(){
        if(user == null){
            return;
        }
        service.studentIssueList(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<QuestionBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<QuestionBean>> resp) {
                                // resp.data is posted without checking resp.success, so a failed
                                // reply can deliver null to observers.
                                questionList.setValue(resp.data);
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

    public void sendTalkMessage(String talkID, String message, ArrayList<ImageBean> imageList){
        if(user == null){
            return;
        }

        // Builds the JSON body {talkId, message, attachments}, where Gson serialises the image
        // list as an array of ImageBean objects.
        Map<String,Object> param = new HashMap<>();
        param.put("talkId",talkID);
        param.put("message",message);
        param.put("attachments",imageList);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),(new Gson()).toJson(param));

        service.talk(user.token,body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp resp) {
                        actionResult.setValue(resp);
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

    public void loadTalkMessages(String talkID){
        if(user == null){
            return;
        }
        Map<String,Object> param = new HashMap<>();
        param.put("talkId",talkID);
        // orderType is always the number 2 for this request.
        param.put("orderType",2);

        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),(new Gson()).toJson(param));

        service.talkMessages(user.token,body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<QuestionBean.OperationsDTO>>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<QuestionBean.OperationsDTO>> resp) {
                        operationsList.setValue(resp);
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

    public void uploadImageFile(File file) {
        // Compression runs inside fromCallable, so with subscribeOn(io) both it and the upload
        // happen off the main thread. flatMap then chains the byte array into the upload request.
        Single.fromCallable(() -> {
            Compressor compressor = new Compressor(file,false);
            return compressor.compressToBytes();
        })
                .flatMap(this::uploadImageBytes)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        uploadResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // This call passes no retry callback, so upload errors never log the user
                        // out. The message is wrapped in a failed Resp instead.
                        AppUtils.handleError(e,null,this::showError);
                    }

                    // Builds a Resp with success false and the handler's message, so observers
                    // handle errors and server replies on one path.
                    private void showError(String message){
                        Resp<String> resp = new Resp<>();
                        resp.success = false;
                        resp.message = message;
                        uploadResult.setValue(resp);
                    }
                });

    }

    /**
     * Turns the compressed bytes into a single-line Base64 string and sends it as a text body; the
     * returned source completes the flatMap in uploadImageFile.
     */
    private SingleSource uploadImageBytes(byte[] data) throws Throwable {
        JSONObject jsBody = new JSONObject();
        // NO_WRAP omits line breaks, so the body is one continuous Base64 string.
        String b64Str = Base64.encodeToString(data,Base64.NO_WRAP);
        RequestBody mBody = RequestBody.create(MediaType.parse("application/text;charset=UTF-8"), b64Str);
        return service.uploadImage(mBody);
    }
}
