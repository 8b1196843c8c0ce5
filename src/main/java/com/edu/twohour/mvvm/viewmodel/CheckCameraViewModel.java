/*
 * Takes a captured image file, compresses it to bytes off the main thread, Base64-encodes it and
 * sends it either as an image upload or as a face registration tied to the current user's token.
 * Each pipeline sets the shared loading LiveData to true on subscribe and back to false when it
 * terminates. Upload responses, or failures wrapped as an unsuccessful Resp, go to uploadResult on
 * the main thread, while face registration reports problems as toasts. A separate request fetches
 * certificate head-photo data into headPhotoResult. The LiveData fields are created lazily by
 * their getters, so a screen must call the matching getter before starting a request.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.api.service.CommonService;
import com.edu.twohour.model.entity.HeadPhotoBean;

import app.service.ApiClient;

import utils.ToastUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class CheckCameraViewModel extends AndroidViewModel {

    public CheckCameraViewModel(@NonNull Application application) {
        super(application);

        // The service is resolved through the router, and the NewUser reference is taken once
        // here; registerFace later reads its token from that same reference.
        Object iService = LRouter.getByJava(INewUser.class);
        if (iService instanceof INewUser) {

            this.userService = (INewUser) iService;
        }

        this.user = this.userService.getUser();
    }

    /**
     * Field initializers run before the constructor body, so the service is in place before any
     * request method can be called.
     */
    protected CommonService commonService = ApiClient.getService();


    /**
     * compressAndUploadFile, uploadBase64String and uploadPhoto all write here, so with
     * overlapping calls observers see whichever response is delivered last.
     */
    private MutableLiveData<Resp<String>> uploadResult;

    /**
     * Shared by every pipeline and written with postValue, because doFinally can fire on the io
     * thread where the Single terminates, and setValue works only on the main thread.
     */
    private MutableLiveData<Boolean> loading;

    /**
     * The parameter list matches Consumer<Disposable> so the method can be passed to
     * doOnSubscribe; the disposable itself is ignored.
     */
    private void showFaceRegisterLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    /**
     * Matches Action for doFinally, which fires after success, error or disposal, so the flag is
     * cleared on every outcome.
     */
    private void hideFaceRegisterLoading() throws Throwable {
        loading.postValue(false);
    }

    private void showUploadLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    private void hideUploadLoading() throws Throwable {
        loading.postValue(false);
    }

    /**
     * NO_WRAP produces single-line Base64 with no newlines, and the bare string is sent as the
     * body under a JSON media type. flatMap runs this network Single only after compression has
     * produced the bytes.
     */
    private SingleSource<Resp<String>> uploadBase64Image(byte[] bytes) throws Throwable {
        JSONObject json = new JSONObject();
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), base64);
        return commonService.uploadImage(body);
    }

    private void showUploadFileLoading(Disposable disposable) throws Throwable{
        loading.postValue(true);
    }

    private void hideUploadFileLoading() throws Throwable{
        loading.postValue(false);
    }

    /**
     * fromCallable defers compression until subscription, so it runs on the io scheduler, and an
     * exception from Compressor reaches onError just like a network failure. observeOn moves
     * delivery to the main thread, which the setValue calls below require.
     */
    public void compressAndUploadFile(File file) {
        Single.fromCallable(() -> new Compressor(file, false).compressToBytes())
                .flatMap(this::uploadBase64Image)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showUploadFileLoading)
                .doFinally(this::hideUploadFileLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        // uploadResult exists only after getUploadResult has been called, so the
                        // screen must call that getter before starting an upload.
                        uploadResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // No logout callback is passed, and the message handed back is turned into
                        // a failed Resp so observers see errors through the same LiveData as
                        // successes.
                        AppUtils.handleError(e, null, it -> postError(it));
                    }

                    // Builds a Resp with success set to false and the given message, so a message
                    // such as "timeout" reaches observers as {success=false, message="timeout"}.
                    private void postError(String msg) {
                        Resp<String> p = new Resp<>();
                        p.success = false;
                        p.message = msg;
                        uploadResult.setValue(p);
                    }
                });
    }

    /**
     * The caller supplies an already encoded string, so there is no compression step and the
     * string is sent unchanged as the body.
     */
    public void uploadBase64String(String base64Str) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), base64Str);
        commonService.uploadImage(body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showUploadLoading)
                .doFinally(this::hideUploadLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        uploadResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, null, it -> postError(it));
                    }

                    private void postError(String msg) {
                        Resp<String> p = new Resp<>();
                        p.success = false;
                        p.message = msg;
                        uploadResult.setValue(p);
                    }
                });
    }

    /**
     * Sets the same shared loading flag as the other show helpers.
     */
    private void showUploadPhotoLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    private void hideUploadPhotoLoading() throws Throwable {
        loading.postValue(false);
    }

    /**
     * Performs the same encoding and request as uploadBase64Image and is chained after compression
     * by uploadPhoto.
     */
    private SingleSource<Resp<String>> uploadPhotoBytes(byte[] bytes) throws Throwable {
        String base64 = Base64.encodeToString(bytes, Base64.NO_WRAP);
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), base64);
        return commonService.uploadImage(body);
    }

    /**
     * Runs the same pipeline as compressAndUploadFile and also reports to uploadResult; only the
     * loading helpers differ, and they toggle the same flag.
     */
    public void uploadPhoto(File file) {
        Single.fromCallable(() -> new Compressor(file, false).compressToBytes())
                .flatMap(this::uploadPhotoBytes)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showUploadPhotoLoading)
                .doFinally(this::hideUploadPhotoLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        uploadResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, null, it -> postError(it));
                    }

                    private void postError(String msg) {
                        Resp<String> p = new Resp<>();
                        p.success = false;
                        p.message = msg;
                        uploadResult.setValue(p);
                    }
                });

    }

    /**
     * Building the JSON by concatenation works because Base64 output contains only letters,
     * digits, '+', '/' and '=', none of which need JSON escaping. For example, bytes {1,2,3}
     * encode to AQID, giving {"faceBase64": "AQID"}.
     */
    private SingleSource<BaseResp> registerFace(byte[] bytes) throws Throwable {
        String base64Face = Base64.encodeToString(bytes, Base64.NO_WRAP);
        StringBuffer buffer = new StringBuffer();
        buffer.append("{\"faceBase64\": \"")
                .append(base64Face)
                .append("\"}");

        // The token comes from the user captured in the constructor.
        return commonService.faceRegister(
                user.token,
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), buffer.toString())
        );
    }

    /**
     * Writes nothing to uploadResult: a successful response produces no visible result, while an
     * unsuccessful flag or a thrown error is shown as a toast.
     */
    public void registerFaceFile(File file) {
        Single.fromCallable(() -> new Compressor(file, false).compressToBytes())
                .flatMap(this::registerFace)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showFaceRegisterLoading)
                .doFinally(this::hideFaceRegisterLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(BaseResp baseResp) {
                        if (!baseResp.success) {
                            ToastUtils.show(baseResp.message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The toast is the message sink, and no logout callback is supplied.
                        AppUtils.handleError(e, null, ToastUtils::show);
                    }
                });
    }

    /**
     * Lazy creation is not synchronized, so this getter is meant to be called from the main thread
     * before any upload starts.
     */
    public LiveData<Resp<String>> getUploadResult() {
        if (uploadResult == null) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    public LiveData<Boolean> getLoading() {
        if (loading == null) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    /**
     * Filled only by loadUserCertificates, and created by getHeadPhotoResult.
     */
    private MutableLiveData<Resp<HeadPhotoBean>> headPhotoResult;

    private INewUser userService;

    private NewUser user;

    /**
     * Skips the request entirely when commonService is null. A success is written to
     * headPhotoResult, so getHeadPhotoResult must have been called beforehand.
     */
    public void loadUserCertificates() {
        if (commonService != null) {
            commonService.getUserCertificates()
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(Resp<HeadPhotoBean> headPhotoBeanResp) {
                            headPhotoResult.setValue(headPhotoBeanResp);
                        }

                        @Override
                        public void onError(Throwable e) {

                        }
                    });
        }
    }

    /**
     * Returned as MutableLiveData, so callers can write to it as well as observe it.
     */
    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhotoResult() {
        if (headPhotoResult == null) {
            headPhotoResult = new MutableLiveData<>();
        }
        return headPhotoResult;
    }
}
