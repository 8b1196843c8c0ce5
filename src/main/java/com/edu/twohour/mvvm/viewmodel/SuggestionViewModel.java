/*
 * Backs a feedback screen: it loads selectable items, compresses and uploads a chosen image, and
 * submits a JSON suggestion, each as an RxJava Single subscribed on the io scheduler. Results
 * reach the UI through three lazily created LiveData holders, filled with postValue because the
 * callbacks stay on a background thread. The getter that creates each holder has to run before the
 * matching request succeeds, since onSuccess posts straight into the field. Item and upload errors
 * show a toast, while a failed submission goes through AppUtils.handleError with logout(true) as
 * its retry action.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONObject;

import utils.ToastUtils;

public class SuggestionViewModel extends AbstractUserViewModel {
    private MutableLiveData<Resp<String>> uploadData;
    private MutableLiveData<Resp<List<Item>>> itemsData;
    private MutableLiveData<Resp<Object>> submitData;

    public SuggestionViewModel(@NonNull @NotNull Application application) {
        super(application);
    }

    /**
     * Compresses the image at uri into the app cache under one fixed file name, so each call
     * overwrites the file left by the previous one; a compression failure is thrown and surfaces
     * as the Single's error.
     */
    private File compressToCache(Uri uri) throws Exception {
        Compressor compressor = new Compressor(getApplication().getContentResolver(), uri, false);
        File destFile = new File(getApplication().getCacheDir(), "test.jpg");
        compressor.compressToFile(destFile);
        return destFile;
    }

    private SingleSource uploadFile(File file) throws Throwable {
        RequestBody requestBody = RequestBody.create(MediaType.parse("image/*"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return commonService.upload(part);
    }

    /**
     * Compression runs inside fromCallable so the file work happens on the io thread chosen by
     * subscribeOn, then the upload is chained; no observeOn is applied, so the callbacks run off
     * the main thread.
     */
    public void uploadImage(Uri uri) {
        Single.fromCallable(() -> compressToCache(uri))
                .flatMap(this::uploadFile)
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<String> stringResp) {
                        // postValue, not setValue, because this callback runs on a background
                        // thread; uploadData must already exist through getUploadResult.
                        uploadData.postValue(stringResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<String>> getUploadResult() {
        if (uploadData == null) uploadData = new MutableLiveData<>();
        return uploadData;
    }

    /**
     * Fetches the selectable items on the io scheduler and posts the response to itemsData; a
     * failure only shows a toast and leaves the last posted value in place.
     */
    public void loadItems() {
        commonService.selectItem()
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Resp<List<Item>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<Item>> resp) {
                        itemsData.postValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public MutableLiveData<Resp<List<Item>>> getItemsResult() {
        if (itemsData == null) itemsData = new MutableLiveData<>();
        return itemsData;
    }

    /**
     * Returns an empty string when no user is signed in, otherwise the user's lxdh field.
     */
    public CharSequence getContactPhone() {
        return user == null ? "" : user.lxdh;
    }

    /**
     * Reads user.token directly, so a missing user throws inside flatMap and reaches the onError
     * of submitSuggestion.
     */
    private SingleSource postCoupleBack(RequestBody body) throws Throwable {
        return commonService.coupleBack(user.token, body);
    }

    public MutableLiveData<Resp<Object>> getSubmitResult() {
        if (submitData == null) submitData = new MutableLiveData<>();
        return submitData;
    }

    /**
     * Builds the JSON body inside fromCallable so assembly runs on the io thread and any failure,
     * such as a null imageUrls list, becomes an onError call instead of throwing to the caller.
     */
    public void submitSuggestion(String problemType, String content, String contact, List<String> imageUrls) {
        Single.fromCallable(() -> {
                    JSONObject obj = new JSONObject();
                    JSONArray urls = new JSONArray();
                    // Copies the URLs in list order; an empty list yields an empty JSON array.
                    for (String url : imageUrls) urls.put(url);
                    obj.put("content", content);
                    obj.put("contact", contact);
                    obj.put("imageUrls", urls);
                    // phoneModel is brand and model joined by one space, for example brand ABC and
                    // model X1 give "ABC X1".
                    obj.put("phoneModel", String.format(Locale.CHINA, "%s %s", Build.BRAND, Build.MODEL));
                    obj.put("problemType", problemType);
                    return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), obj.toString());
                })
                .flatMap(this::postCoupleBack)
                .subscribeOn(Schedulers.io())
                .subscribe(new SingleObserver<Resp<Object>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NotNull Resp<Object> resp) {
                        submitData.postValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // handleError gets logout(true) as its retry action and a toast as its
                        // message sink; submitData is not touched on failure.
                        AppUtils.handleError(e, this::retryLoad, ToastUtils::show);
                    }

                    private void retryLoad() {
                        logout(true);
                    }
                });
    }
}
