/*
 * Fetches a student's check-in progress, posts a check-in confirmation with a resource URL, and
 * uploads a compressed bitmap, exposing each reply through its own LiveData. Each request is built
 * on the calling thread, run on the RxJava I/O scheduler and delivered on the Android main thread,
 * where the callbacks write straight into the LiveData fields. Those fields are created lazily by
 * their getters, so a view must call the matching getter before starting a request, or the
 * callback dereferences a null field. The two token-bearing calls use the user captured in the
 * constructor and do nothing when it is null. Only the upload toggles the loading flag.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;
import android.graphics.Bitmap;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.StudentProgressBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthCheckViewModel extends AndroidViewModel {

    protected CommonService service = HttpMethods.getCalls();

    private MutableLiveData<Boolean> loading;

    private MutableLiveData<BaseResp> confirmResult;
    private MutableLiveData<Resp<StudentProgressBean>> studentProgress;
    private MutableLiveData<Resp<String>> uploadResult;
    /**
     * Read once in the constructor, so requests reuse that snapshot's token; when it is null,
     * signConfirm and loadStudentProgress return without sending anything.
     */
    private NewUser user;
    private INewUser newUserService;

    public HealthCheckViewModel(@NonNull Application application) {
        super(application);

        Object o = LRouter.getByJava(INewUser.class);
        if (o instanceof INewUser) {
            newUserService = (INewUser) o;
        }
        user = newUserService.getUser();
    }


    /**
     * Takes the Disposable only to match the Consumer that doOnSubscribe expects; postValue lets
     * it run on any thread.
     */
    private void showLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    /**
     * Used as the doFinally action in uploadImage, where it sits above observeOn and so runs on
     * the thread that ends the request rather than the main thread; postValue hands the value over
     * to the main thread.
     */
    private void hideLoading() throws Throwable {
        loading.postValue(false);
    }

    /**
     * Lazily created; call this before signConfirm, because its callbacks write the field
     * directly.
     */
    public MutableLiveData<BaseResp> getConfirmResult() {
        if (confirmResult == null) {
            confirmResult = new MutableLiveData<>();
        }
        return confirmResult;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    public MutableLiveData<Resp<StudentProgressBean>> getStudentProgress() {
        if (studentProgress == null) {
            studentProgress = new MutableLiveData<>();
        }
        return studentProgress;
    }

    public MutableLiveData<Resp<String>> getUploadResult() {
        if (uploadResult == null) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    /**
     * 提交签到确认结果
     */
    public void signConfirm(String resourceUrl) {
        // Without a user there is no token to send, so the call returns and confirmResult keeps
        // its previous value.
        if (user==null){
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // For an input of "a.jpg" the body serializes to {"resourceUrl":"a.jpg"}.
            json.put("resourceUrl", resourceUrl);
            Single<BaseResp> case1 = service.signConfirmResult(user.token, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString()));
            case1.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<BaseResp>() {
                @Override
                public void onSubscribe(@NotNull Disposable d) {

                }

                @Override
                public void onSuccess(@NotNull BaseResp resp) {
                    // Every response is published, failed or not. An error is published as a
                    // failed reply carrying the handler's message.
                    confirmResult.setValue(resp);
                }

                @Override
                public void onError(@NotNull Throwable e) {
                    AppUtils.handleError(e, null, error -> {
                        BaseResp resp = new BaseResp();
                        resp.message = error;
                        confirmResult.setValue(resp);
                    });
                }
            });
        } catch (JSONException e) {
            // JSONObject.put declares JSONException; if it is thrown, no request is sent and
            // nothing is published.
            e.printStackTrace();
        }
    }

    /**
     * 学生签到进度
     */
    public void loadStudentProgress() {
        if (user==null){
            return;
        }
        Single<Resp<StudentProgressBean>> case1 = service.studentProgress(user.token);
        case1.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<Resp<StudentProgressBean>>() {
            @Override
            public void onSubscribe(@NotNull Disposable d) {

            }

            @Override
            public void onSuccess(@NotNull Resp<StudentProgressBean> resp) {
                // Replies with success false are dropped, and errors below are ignored, so
                // observers keep the last good progress and receive no failure signal.
                if (resp.success) {
                    studentProgress.setValue(resp);
                }
            }

            @Override
            public void onError(@NotNull Throwable e) {
            }
        });
    }

    /**
     * 图片上传
     */
    public void uploadImage(Bitmap bitmap) {
        // The bitmap is compressed and encoded while the body is built, so this work runs on the
        // calling thread before subscribeOn applies; no user check is made and no token is sent.
        Single<Resp<String>> case1 = service.uploadImage(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Compressor(bitmap, false).compressToBase64()));
        // The loading hooks sit between subscribeOn and observeOn: the flag is set when subscribe
        // is called and cleared off the main thread, both through postValue.
        case1.subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showLoading)
                .doFinally(this::hideLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        uploadResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, null, error -> showError(error));
                    }

                    // Error replies get success false, so observers can tell them apart from good
                    // server replies by the same flag.
                    private void showError(String error) {
                        Resp<String> resp = new Resp<>();
                        resp.success = false;
                        resp.message = error;
                        uploadResult.setValue(resp);
                    }
                });
    }

}
