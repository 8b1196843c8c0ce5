/*
 * Drives the video play screen. After a login check at construction, it uploads a compressed face
 * photo for recognition, saves study time, posts study logs and loads the page's instruction text.
 * Each reply goes into its own lazily created LiveData. Face detection chains compression and
 * upload on the IO scheduler, toggles the loading LiveData around the work, and turns any failure
 * into an error response. Most requests send the stored user's token. Result getters must be
 * called before a request completes, since callbacks write into the fields those getters create.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.twohour.mvvm.model.api.Api;
import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.FaceDetect;
import com.brilaza.twohour.mvvm.model.entity.Instruction;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.app.utils.Compressor;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

/**
 * PlayViewModel负责在视频播放页面中处理数据和业务逻辑。
 *
 * <h3>使用场景</h3>
 * <ul>
 *   <li><b>登录验证：</b>在构造时检查用户是否已登录，未登录则重定向到登录页面。</li>
 *   <li><b>面部识别：</b>
 *     <ul>
 *       <li>调用 detectFace(courseId, videoId, photoPath) 方法执行面部识别请求，
 *           包括图片压缩、上传服务器、并获取识别结果。</li>
 *       <li>识别结果通过 LiveData 通知 UI 层，请求期间通过 loadingState 反映加载状态。</li>
 *     </ul>
 *   </li>
 *   <li><b>学习时长与日志：</b>
 *     <ul>
 *       <li>调用 saveStudyTimes(String times) 保存学习时间数据。</li>
 *       <li>调用 postStudyLog(String log) 上传视频学习日志。</li>
 *     </ul>
 *   </li>
 *   <li><b>获取说明信息：</b>调用 fetchRemark() 获取页面说明信息。</li>
 * </ul>
 */

public class PlayViewModel extends AndroidViewModel {
    // 公共服务接口，用于处理网络请求，通过 ApiManager 获取
    private final CommonService commonService;
    // 本地数据存储，用于保存用户信息及简单数据
    private final LocalDataStore userStore;
    // 当前登录用户信息，在登录验证时初始化
    private OldUser user;

    // 面部识别结果数据，通过 LiveData 通知 UI 层更新
    private MutableLiveData<Resp<FaceDetect>> faceDetectResult;
    // 页面说明信息，通过 LiveData 通知 UI 层更新
    private MutableLiveData<Resp<Instruction>> instructionResult;
    // 加载状态标识，用于网络请求时显示加载动画
    private MutableLiveData<Boolean> loadingState;
    // 视频学习日志上传结果，通过 LiveData 通知 UI 层更新
    private MutableLiveData<Resp<String>> studyLogResult;
    // 学习时长保存结果，通过 LiveData 通知 UI 层更新
    private MutableLiveData<Resp<String>> saveTimesResult;

    /**
     * 构造方法，初始化时获取服务实例并验证用户登录状态
     */
    public PlayViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        // Placed after the store assignment because checkLogin reads the user through userStore.
        checkLogin();
    }

    /**
     * 检查用户是否已登录，未登录则跳转到登录页面
     */
    private void checkLogin() {
        user = userStore.getOldUser();
        if (user == null) {
            // When no user is stored, the field stays null. Later requests that read user.token
            // depend on a user being present.
            redirectToLogin(false);
        }
    }

    /**
     * 图像压缩方法，将传入的图片进行压缩处理，并构造 RequestBody 用于上传请求
     *
     * @param photoPath 拍摄的图片路径
     * @param bodyArray 存储构造后 RequestBody 的数组
     * @return 压缩后的 File 对象
     * @throws Exception 异常抛出
     */
    private File compressPhoto(String photoPath, RequestBody[] bodyArray) throws Exception {
        // 在应用缓存目录下创建输出文件
        File outputFile = new File(getApplication().getCacheDir(), "test.jpg");
        // 使用 Compressor 压缩原始图片
        new Compressor(new File(photoPath), false).compressToFile(outputFile);
        // 根据压缩后的文件构造 RequestBody
        bodyArray[0] = RequestBody.create(MediaType.parse("application/otcet-stream"), outputFile);
        // Every call uses the same file name in the cache directory, so each compression
        // overwrites the previous photo. bodyArray[0] now holds a body read from that file, and
        // the caller uploads it next.
        return outputFile;
    }

    /**
     * 上传人脸图像进行识别
     *
     * @param courseId  课程ID
     * @param videoId   视频ID
     * @param bodyArray 存储 RequestBody 的数组，内部存放图片请求体
     * @param photoFile 压缩后的图片文件
     */
    private SingleSource<Resp<FaceDetect>> uploadFace(String courseId, String videoId, RequestBody[] bodyArray, File photoFile) throws Throwable {
        // Each plain value is wrapped as its own multipart text part, in the order faceToFace
        // takes them. The photo goes in a part named photoByte, using the compressed file's name,
        // and bodyArray[0] must already have been filled by compressPhoto. The throws Throwable
        // clause matches RxJava's Function signature, so this method can be returned from the
        // flatMap lambda.
        return commonService.faceToFace(
                RequestBody.create(MediaType.parse("multipart/form-data"), "android"),
                RequestBody.create(MediaType.parse("multipart/form-data"), "YOUR_APP_KEY"),
                RequestBody.create(MediaType.parse("multipart/form-data"), Api.getTimeStamp()),
                RequestBody.create(MediaType.parse("multipart/form-data"), user.token),
                RequestBody.create(MediaType.parse("multipart/form-data"), courseId),
                RequestBody.create(MediaType.parse("multipart/form-data"), videoId),
                MultipartBody.Part.createFormData("photoByte", photoFile.getName(), bodyArray[0]));
    }

    /**
     * 显示加载状态
     *
     * @param disposable 订阅关系对象
     */
    private void showLoading(Disposable disposable) throws Throwable {
        // Uses postValue because it accepts calls from any thread. The Disposable parameter lets
        // this method fit doOnSubscribe as a Consumer.
        loadingState.postValue(true);
    }

    /**
     * 隐藏加载状态
     */
    private void hideLoading() throws Throwable {
        // Called from doFinally, so it runs once after either success or error. postValue makes it
        // independent of the calling thread.
        loadingState.postValue(false);
    }

    /**
     * 上传视频学习日志
     *
     * @param log 日志内容
     */
    public void postStudyLog(String log) {
        // Sends the user's token, the fixed value A and the log text. The reply goes to the
        // LiveData from getStudyLogLiveData, while a failure only shows a toast.
        commonService.addStudyLog("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token, "A", log)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 可在此处管理订阅逻辑
                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        // Runs on the main thread via observeOn, which allows setValue.
                        studyLogResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * 执行人脸识别请求，流程包括压缩图片、上传图片、处理识别结果
     *
     * @param courseId  课程ID
     * @param videoId   视频ID
     * @param photoPath 图片路径
     */
    public void detectFace(String courseId, String videoId, String photoPath) {
        // 数组用于临时存储构造后的 RequestBody
        RequestBody[] bodyArray = new RequestBody[1];
        // fromCallable defers compression until subscription, so compression also runs on the IO
        // scheduler chosen by subscribeOn. The one-element array lets the lambda pass the request
        // body to the upload step, because a lambda can only capture effectively final locals. An
        // exception from either compression or upload ends the chain in onError.
        Single.fromCallable(() -> compressPhoto(photoPath, bodyArray))
                .flatMap(file -> uploadFace(courseId, videoId, bodyArray, file))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // 订阅时将加载状态设为 true
                .doOnSubscribe(this::showLoading)
                // 在任务完成后将加载状态设为 false
                .doFinally(this::hideLoading)
                .subscribe(new SingleObserver<Resp<FaceDetect>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 可在此处管理订阅逻辑
                    }

                    @Override
                    public void onSuccess(Resp<FaceDetect> faceDetectResp) {
                        // The server's recognition reply is passed on unchanged.
                        faceDetectResult.setValue(faceDetectResp);
                    }

                    // Unlike postStudyLog and fetchRemark, this handler sends failures to the UI
                    // as an error response built by Resp.netErrorResp instead of a toast.
                    // Observers therefore see both outcomes through one LiveData.
                    @Override
                    public void onError(Throwable e) {
                        // 封装异常信息并传递给 LiveData
                        faceDetectResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }

    /**
     * 提供人脸识别结果的 LiveData
     */
    public LiveData<Resp<FaceDetect>> getFaceDetectLiveData() {
        // Lazily created. detectFace writes into this field, so the screen must fetch it before
        // starting detection.
        if (faceDetectResult == null) {
            faceDetectResult = new MutableLiveData<>();
        }
        return faceDetectResult;
    }

    /**
     * 获取页面说明信息，并通过 LiveData 通知 UI 层
     */
    public void fetchRemark() {
        // Asks for the instruction text of the page named PlayVideoPage, together with the user's
        // token. The reply goes to the LiveData from getInstructionLiveData, and a failure only
        // shows a toast.
        commonService
                .getRemark("android", "YOUR_APP_KEY", Api.getTimeStamp(), "PlayVideoPage", user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<Instruction>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<Instruction> respInstruction) {
                        instructionResult.setValue(respInstruction);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * 提供页面说明信息的 LiveData
     */
    public LiveData<Resp<Instruction>> getInstructionLiveData() {
        if (instructionResult == null) {
            instructionResult = new MutableLiveData<>();
        }
        return instructionResult;
    }

    /**
     * 提供加载状态的 LiveData
     */
    public LiveData<Boolean> getLoadingState() {
        // showLoading and hideLoading both post into this field, so it has to exist before
        // detectFace runs.
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    /**
     * 提供视频学习日志上传结果的 LiveData
     */
    public LiveData<Resp<String>> getStudyLogLiveData() {
        if (studyLogResult == null) {
            studyLogResult = new MutableLiveData<>();
        }
        return studyLogResult;
    }

    /**
     * 提供保存学习时长请求结果的 LiveData
     */
    public LiveData<Resp<String>> getSaveTimesLiveData() {
        if (saveTimesResult == null) {
            saveTimesResult = new MutableLiveData<>();
        }
        return saveTimesResult;
    }

    /**
     * 重定向到登录页面，如有需要则清除用户数据
     *
     * @param clearCache 是否清除本地用户缓存
     */
    public void redirectToLogin(boolean clearCache) {
        // True removes the stored user before opening login. False keeps it, which is what
        // checkLogin passes.
        if (clearCache) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        // Required because the activity is started from the Application context instead of an
        // Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }

    /**
     * 保存学习时长
     *
     * @param times 学习时长信息
     */
    public void saveStudyTimes(String times) {
        // Sends the token, the fixed values A and 1, and the times string. The server reply and
        // any failure, wrapped by Resp.netErrorResp, both go to the LiveData from
        // getSaveTimesLiveData.
        commonService.saveStudyTimes("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token, "A", "1", times)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 可在此处管理订阅逻辑
                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        saveTimesResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Failures are reported through the LiveData instead of a toast, so
                        // observers must inspect the response to tell success from error.
                        saveTimesResult.setValue(Resp.netErrorResp(AppUtils.getErrorMessage(e)));
                    }
                });
    }
}
