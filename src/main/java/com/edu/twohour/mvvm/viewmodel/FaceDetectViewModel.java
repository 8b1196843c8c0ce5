/*
 * Drives the face-check flow against commonService: each public method builds a request from
 * user.token and its arguments, runs it on the io scheduler, and hands the reply to the matching
 * LiveData on the main thread. Each LiveData field is created lazily by its getter, so a screen
 * must call that getter before it starts the request whose result lands there, or the callback's
 * setValue finds null. The two static fields are shared by every instance and are written when
 * base64 detection returns 201, hits a network error, or the liveness-mode request fails. Image
 * upload and multi-file detection share one loading flag, posted true on subscribe and false when
 * the chain ends.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.LogUtils;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.FaceDetect;
import com.edu.twohour.model.entity.LivenessModeBean;
import com.edu.twohour.model.entity.RecognizeResultBean;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import util.SpUtils;
import utils.ToastUtils;

public class FaceDetectViewModel extends AbstractUserViewModel {
    /**
     * Wall-clock millis of the last retried or failed detection step, -1 until first set; being
     * static, every instance and any other caller sees the same value.
     */
    public static long lastDetectFailTime = -1L;
    /**
     * Set to true together with lastDetectFailTime; nothing in this class sets it back to false.
     */
    public static boolean detectAllowed;

    /**
     * Every holder below stays null until its getter runs, while the request callbacks write to
     * the fields directly.
     */
    private MutableLiveData<BaseResp> captureResult;
    private MutableLiveData<Resp<FaceDetect>> faceDetectResult;
    private MutableLiveData<Resp<String>> base64Result;
    private MutableLiveData<Resp<RecognizeResultBean>> recognizeResult;
    private MutableLiveData<Resp<Object>> playResult;
    /**
     * Shared by uploadDetectImage and detectFromFiles, so one flag covers both operations.
     */
    private MutableLiveData<Boolean> loading;
    private MutableLiveData<BaseResp> saveResult;
    private MutableLiveData<Resp<LivenessModeBean>> livenessResult;
    private MutableLiveData<Resp<String>> uploadResult;
    private MutableLiveData<Resp<String>> aoboDetectResult;


    public FaceDetectViewModel(@NonNull Application app) {
        super(app);
    }

    /**
     * Returned as MutableLiveData, unlike most getters here, so callers can also write to it.
     */
    public MutableLiveData<Resp<String>> getAoboDetectResult() {
        if (null == aoboDetectResult) {
            aoboDetectResult = new MutableLiveData<>();
        }
        return aoboDetectResult;
    }

    public LiveData<BaseResp> getSaveResult() {
        if (null == saveResult) {
            saveResult = new MutableLiveData<>();
        }
        return saveResult;
    }

    public LiveData<Boolean> getLoading() {
        if (null == loading) {
            loading = new MutableLiveData<>();
        }
        return loading;
    }

    public LiveData<Resp<FaceDetect>> getFaceDetectResult() {
        if (null == faceDetectResult) {
            faceDetectResult = new MutableLiveData<>();
        }
        return faceDetectResult;
    }

    public LiveData<Resp<String>> getBase64Result() {
        if (null == base64Result) {
            base64Result = new MutableLiveData<>();
        }
        return base64Result;
    }

    public LiveData<BaseResp> getCaptureResult() {
        if (null == captureResult) {
            captureResult = new MutableLiveData<>();
        }
        return captureResult;
    }

    public LiveData<Resp<RecognizeResultBean>> getRecognizeResult() {
        if (null == recognizeResult) {
            recognizeResult = new MutableLiveData<>();
        }
        return recognizeResult;
    }

    public LiveData<Resp<Object>> getPlayResult() {
        if (null == playResult) {
            playResult = new MutableLiveData<>();
        }
        return playResult;
    }

    public MutableLiveData<Resp<LivenessModeBean>> getLivenessResult() {
        if (null == livenessResult) {
            livenessResult = new MutableLiveData<>();
        }
        return livenessResult;
    }

    public MutableLiveData<Resp<String>> getUploadResult() {
        if (null == uploadResult) {
            uploadResult = new MutableLiveData<>();
        }
        return uploadResult;
    }

    /**
     * Same request with no hold on the result.
     */
    public void requestBase64(String url, List<String> serverBase64List, int questions) {
        requestBase64Delayed(url, serverBase64List, questions, 0);
    }

    /**
     * Packs the list into a JSON array of strings (empty when the list is null) and posts it with
     * the fixed arguments "issueHelper", 1 and 1 plus questions. delay holds a successful reply
     * for deley seconds; errors are not delayed. A stateCode of "201" sends the same arguments
     * again with a one-second hold and does not publish anything; any other code goes to
     * base64Result.
     */
    public void requestBase64Delayed(String url, List<String> serverBase64List, int questions, long deley) {
        final JSONArray array = new JSONArray();
        if (null != serverBase64List) {
            for (String base64 : serverBase64List) {
                array.put(base64);
            }
        }
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), array.toString());
        commonService.faceRequireBase64(user.token, "issueHelper", 1, 1, questions, body)
                .delay(deley, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<String> resp) {
                        // 201: request again after one second
                        if ("201".equals(resp.stateCode)) {
                            // Updated on every 201 before looping: three 201 replies in a row
                            // update it three times and send four requests in all.
                            lastDetectFailTime = System.currentTimeMillis();
                            detectAllowed = true;
                            requestBase64Delayed(url, serverBase64List, questions, 1L);
                        } else {
                            base64Result.setValue(resp);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Network errors record the failure time and flag and show the message;
                        // handleError also receives a logout(true) callback for the cases it
                        // decides on.
                        AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String message) {
                                lastDetectFailTime = System.currentTimeMillis();
                                detectAllowed = true;
                                ToastUtils.show(message);
                            }
                        });
                    }
                });
    }

    /**
     * Sends one capture as {resourceKey: method, resourceContent: base64}; the reply goes to
     * captureResult.
     */
    public void uploadCapture(String method, String base64) {
        try {
            JSONObject object = new JSONObject();
            object.put("resourceKey", method);
            object.put("resourceContent", base64);
            commonService.capture(user.token, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull BaseResp baseResp) {
                            captureResult.setValue(baseResp);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                                @Override
                                public void onNetError(String message) {
                                    ToastUtils.show(message);
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            // A JSONException is rethrown unchecked on the calling thread and no request is sent.
            throw new RuntimeException(e);
        }
    }

    /**
     * Same request as fetchFaceDetect, but a successful reply reaches faceDetectResult one second
     * after it arrives.
     */
    public void fetchFaceDetectDelayed(String base64) {
        commonService.faceDetect(base64, user.token)
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceDetect>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<FaceDetect> faceDetectBaseResp) {
                        faceDetectResult.setValue(faceDetectBaseResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String msg) {
                                ToastUtils.show(msg);
                            }
                        });
                    }
                });
    }

    /**
     * Both detect variants write to the same faceDetectResult, so an observer cannot tell which
     * call produced a value.
     */
    public void fetchFaceDetect(String base64) {
        commonService.faceDetect(base64, user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceDetect>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<FaceDetect> faceDetectBaseResp) {
                        faceDetectResult.setValue(faceDetectBaseResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String msg) {
                                ToastUtils.show(msg);
                            }
                        });
                    }
                });
    }

    /**
     * Signature matches doOnSubscribe's consumer; the Disposable is unused, and postValue lets the
     * flag be set from whatever thread subscribes.
     */
    private void showUploadLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    /**
     * Called from doFinally, which runs after success, error or disposal, so the flag is cleared
     * on every outcome.
     */
    private void hideUploadLoading() throws Throwable {
        loading.postValue(false);
    }

    /**
     * The body is the string stored under "curDetectBase64" in SpUtils, sent as is with a JSON
     * content type and no token. When handleError hands back a message it is wrapped in a Resp
     * with success false, so uploadResult carries failures and successes alike.
     */
    public void uploadDetectImage() {
        commonService.uploadImage(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), SpUtils.getInstance().getString("curDetectBase64")))
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showUploadLoading)
                .doFinally(this::hideUploadLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<String> baseResp) {
                        uploadResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, null, msg -> {
                            final Resp<String> resp = new Resp<>();
                            resp.success = false;
                            resp.message = msg;
                            uploadResult.setValue(resp);
                        });
                    }
                });
    }

    /**
     * Reports a play of url for the video's courseware and channel, with operationType fixed at 3;
     * the reply goes to playResult.
     */
    public void reportVideoPlay(VideoInfo videoInfo, String url) {
        final JSONObject object = new JSONObject();
        try {
            object.put("coursewareId", videoInfo.courseWareId);
            object.put("channelCode", videoInfo.channelCode);
            object.put("operationType", 3);
            object.put("resourceUrl", url);

            LogUtils.debug("json:%s", object);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), object.toString());
            commonService.play(user.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<Object>>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull Resp<Object> objectResp) {
                            playResult.setValue(objectResp);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                                @Override
                                public void onNetError(String msg) {
                                    ToastUtils.show(msg);
                                }
                            });
                        }
                    });
        } catch (JSONException e) {
            // On a JSON failure the error is only logged and no request is made.
            LogUtils.error(e);
        }
    }

    /**
     * Same lookup as fetchRecognizeResult with a successful reply held back one second; both
     * publish to recognizeResult.
     */
    public void fetchRecognizeResultDelayed(String detectId) {
        commonService.getRecognizeResult(user.token, detectId, "issueHelper")
                .delay(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<RecognizeResultBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<RecognizeResultBean> recognizeResult) {
                        // The qualifier is needed because the callback parameter shares the
                        // field's name.
                        FaceDetectViewModel.this.recognizeResult.setValue(recognizeResult);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String message) {
                                ToastUtils.show(message);
                            }
                        });
                    }
                });
    }

    public void fetchRecognizeResult(String detectId) {
        commonService.getRecognizeResult(user.token, detectId, "issueHelper")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<RecognizeResultBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<RecognizeResultBean> recognizeResult) {
                        FaceDetectViewModel.this.recognizeResult.setValue(recognizeResult);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, () -> FaceDetectViewModel.this.logout(true), new AppUtils.NetErrorHandler() {
                            @Override
                            public void onNetError(String message) {
                                ToastUtils.show(message);
                            }
                        });
                    }
                });
    }

    /**
     * On success the mode goes to livenessResult; on any error nothing is published and no message
     * is shown, only the static failure time and flag are set.
     */
    public void fetchLivenessMode() {
        commonService.getLivenessModeVo(user.token, "issueHelper")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<LivenessModeBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<LivenessModeBean> livenessModeBeanResp) {
                        livenessResult.setValue(livenessModeBeanResp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        lastDetectFailTime = System.currentTimeMillis();
                        detectAllowed = true;
                    }
                });
    }

    // The first image goes to "self"; up to four further images are joined with '#' into "image".
    private SingleSource<Resp<String>> buildAoboDetectRequest(String[] bases) throws Throwable {
        final JSONObject jsonObject = new JSONObject();
        final StringBuffer self = new StringBuffer();
        final StringBuffer others = new StringBuffer();
        self.append("{\"self\":\"");
        // bases[0] is read before the switch, so an empty array throws here and the error reaches
        // the subscriber's onError.
        self.append(bases[0]);
        self.append("\",\"image\":\"");
        int index = 0;
        // The cases fall through, each adding one image: length 1 leaves image empty, length 2
        // enters at case 2 and adds bases[1], length 3 enters at case 3 and gives
        // bases[1]#bases[2], length 4 gives bases[1] to bases[3], and five or more enter at
        // default and stop after bases[4], leaving later entries out.
        switch (bases.length) {
            case 0:
            case 1:
                break;
            default:
                // others is empty at the first append, so no leading '#' is written.
                if (others.length() > 0) {
                    others.append("#");
                }
                others.append(bases[1]);
                index = 1;
            case 4:
                if (others.length() > 0) {
                    others.append("#");
                }
                index++;
                others.append(bases[index]);
            case 3:
                if (others.length() > 0) {
                    others.append("#");
                }
                index++;
                others.append(bases[index]);
            case 2:
                if (others.length() > 0) {
                    others.append("#");
                }
                // Reads index + 1 without moving index: entering at case 2, index is 0 and this
                // takes bases[1]; after case 3 from a length-3 array, index is 1 and it takes
                // bases[2].
                others.append(bases[index + 1]);
        }
        // Closes the image value and the object, so three images yield
        // {"self":"b0","image":"b1#b2"}.
        self.append(others).append("\"}");

        return commonService.aoboDetect(RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), self.toString()));
    }


    /**
     * Same behaviour as the upload loading pair; both pairs write the one shared loading flag.
     */
    private void showCompressLoading(Disposable disposable) throws Throwable {
        loading.postValue(true);
    }

    private void hideCompressLoading() throws Throwable {
        loading.postValue(false);
    }

    /**
     * Compresses each file to base64 in list order on the io scheduler, then sends the set through
     * buildAoboDetectRequest within the same chain, so the loading flag spans compression and
     * request. Any failure, including an empty list, ends in onError, where a message from
     * handleError is wrapped as a failed Resp in aoboDetectResult.
     */
    public void detectFromFiles(ArrayList<File> files) {
        Single.fromCallable(() -> {
                    String[] bases = new String[files.size()];
                    for (int i = 0; i < files.size(); i++) {
                        String base64 = new Compressor(files.get(i), false).compressToBase64();
                        bases[i] = base64;
                    }
                    return bases;
                })
                .flatMap(this::buildAoboDetectRequest)
                .subscribeOn(Schedulers.io())
                .doOnSubscribe(this::showCompressLoading)
                .doFinally(this::hideCompressLoading)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {

                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<String> resp) {
                        aoboDetectResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, null, msg -> {
                            Resp<String> resp = new Resp<>();
                            resp.success = false;
                            resp.message = msg;
                            aoboDetectResult.setValue(resp);
                        });
                    }
                });
    }

    /**
     * Saves a check record with the stored "curDetectBase64" image, provider, score and type. pass
     * is "1" only when summaryValue is exactly "1", otherwise "0", and resource is added only when
     * not passing; summaryValue "2" gives pass "0" plus the url. The reply and any error are
     * discarded, and a JSONException is only printed.
     */
    public void saveFaceCheck(String boss, String singleValue, String summaryValue, String examineType, String url) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("base64Data", SpUtils.getInstance().getString("curDetectBase64"));
            jsonObject.put("provider", boss);
            jsonObject.put("score", singleValue);
            if ("1".equals(summaryValue)) {
                jsonObject.put("pass", summaryValue);
            } else {
                jsonObject.put("pass", "0");
            }
            jsonObject.put("faceCheckType", examineType);
            if (!"1".equals(summaryValue)) {
                jsonObject.put("resource", url);
            }
            jsonObject.put("appClient", "android");

            commonService.faceCheckeSave(user.token, RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), jsonObject.toString()))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<BaseResp>() {
                        @Override
                        public void onSubscribe(@NonNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(BaseResp baseResp) {

                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the pass for "issueHelper"; neither the reply nor an error is handled.
     */
    public void passFaceRecognize() {
        commonService.faceRecognizePass(user.token, "issueHelper")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(BaseResp baseResp) {

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }
}
