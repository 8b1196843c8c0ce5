/*
 * Backs the main screen. On construction it reads the stored user and opens the login screen when
 * none exists. After that, each fetch method sends one request through the shared service and
 * writes the reply into its own lazily created LiveData. Every request carries the platform
 * string, the app key and a fresh timestamp, runs on the IO scheduler and is observed on the main
 * thread. A LiveData must be obtained through its getter before its request finishes, because the
 * success handler writes into the field that the getter creates. Failures only show a toast.
 */
package com.brilaza.twohour.mvvm.viewmodel;

import android.app.Application;
import android.content.Intent;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.brilaza.twohour.mvvm.model.api.Api;
import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.brilaza.twohour.mvvm.model.entity.BaseResp;
import com.brilaza.twohour.mvvm.model.entity.LearnState;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.model.entity.Video;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

/**
 * MainViewModel负责在主页面中处理数据和业务逻辑。
 *
 * <h3>作用</h3>
 * <ul>
 *   <li><b>用户身份验证：</b>构造时检查用户是否已登录，未登录时调用 redirectToLogin() 将用户引导到登录界面。</li>
 *   <li><b>数据加载：</b>
 *     <ul>
 *       <li>调用 fetchUserInfo() 从服务器检查用户信息，并通过 LiveData 通知 UI 更新。</li>
 *       <li>调用 fetchVideoList(String courseId, String chapterId) 加载视频列表。</li>
 *       <li>调用 fetchZjPath(String courseId) 获取电子课件路径。</li>
 *       <li>调用 fetchLearnState(String courseId, String videoId) 查询学习状态。</li>
 *       <li>调用 submitForReview(String courseId, String videoId) 向服务器提交审核。</li>
 *     </ul>
 *   </li>
 *   <li><b>错误提示：</b>请求失败时通过 ToastUtils 显示错误信息。</li>
 *   <li><b>会话管理：</b>调用 logout() 清除本地用户数据。</li>
 * </ul>
 */

public class MainViewModel extends AndroidViewModel {
    private final CommonService commonService; // 公共服务接口，用于处理网络请求
    private final LocalDataStore userStore;      // 本地存储，用于保存和读取用户数据
    private OldUser user;                        // 当前登录用户

    // 用于检查用户信息的 LiveData
    private MutableLiveData<BaseResp> checkUserInfoResult;
    private MutableLiveData<Resp<String>> zjPathResult;         // 存储电子课件路径结果
    private MutableLiveData<Boolean> loadingState;              // 加载状态
    private MutableLiveData<Resp<List<Video>>> videoListResult;   // 视频列表结果
    private MutableLiveData<Resp<LearnState>> learnStateResult;   // 学习状态结果
    private MutableLiveData<Resp<String>> submitResult;           // 提交请求结果

    /**
     * 构造方法：初始化公共服务和本地数据存储，检查用户是否登录
     */
    public MainViewModel(Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        // Runs last so that the service and the store are set before the login check. If no user
        // is stored, user stays null and the login screen is started from inside the constructor.
        checkLogin();
    }

    /**
     * 检查用户是否已登录，如果未登录则跳转到登录界面
     */
    private void checkLogin() {
        user = userStore.getOldUser();
        if (user == null) {
            // Passing false opens the login screen without calling clearOldUser.
            redirectToLogin(false);
        }
    }

    /**
     * 从服务器获取用户信息，并更新 LiveData
     */
    public void fetchUserInfo() {
        // Sends the stored user's token, so it requires that checkLogin found a user. The reply
        // goes to the field created by getUserInfoLiveData, which must have been called before the
        // reply arrives.
        commonService
                .checkUserInfo("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 可在此处添加取消订阅逻辑
                    }

                    @Override
                    public void onSuccess(BaseResp baseResp) {
                        // This runs on the main thread because of observeOn, which is why setValue
                        // can be used instead of postValue.
                        checkUserInfoResult.setValue(baseResp);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // A failure only shows a toast, so observers of the user-info LiveData
                        // receive nothing and keep the previous value.
                        ToastUtils.show(AppUtils.getErrorMessage(throwable));
                    }
                });
    }

    /**
     * 获取保存在本地的时间戳信息
     */
    public long getSavedTimestamp() {
        // Returns what the store's updateAvatarTime yields, which is a different store method from
        // the one getStoredDuration reads.
        return userStore.updateAvatarTime();
    }

    /**
     * 提供电子课件路径的 LiveData
     */
    public LiveData<Resp<String>> getZjPathLiveData() {
        // Created on the first call and reused afterwards, so every caller observes the same
        // instance for the ViewModel's lifetime.
        if (zjPathResult == null) {
            zjPathResult = new MutableLiveData<>();
        }
        return zjPathResult;
    }

    /**
     * 提供加载状态的 LiveData
     */
    public MutableLiveData<Boolean> getLoadingState() {
        // Returned as MutableLiveData rather than LiveData, so callers can write to it as well as
        // observe it.
        if (loadingState == null) {
            loadingState = new MutableLiveData<>();
        }
        return loadingState;
    }

    /**
     * 提供用户信息的 LiveData
     */
    public LiveData<BaseResp> getUserInfoLiveData() {
        if (checkUserInfoResult == null) {
            checkUserInfoResult = new MutableLiveData<>();
        }
        return checkUserInfoResult;
    }

    /**
     * Reads the store's getAvatarTime, unlike getSavedTimestamp, which calls updateAvatarTime.
     */
    public long getStoredDuration() {
        return userStore.getAvatarTime();
    }

    /**
     * 提供学习状态的 LiveData
     */
    public LiveData<Resp<LearnState>> getLearnStateLiveData() {
        if (learnStateResult == null) {
            learnStateResult = new MutableLiveData<>();
        }
        return learnStateResult;
    }

    /**
     * 提供提交结果的 LiveData
     */
    public LiveData<Resp<String>> getSubmitLiveData() {
        if (submitResult == null) {
            submitResult = new MutableLiveData<>();
        }
        return submitResult;
    }

    /**
     * Returns the user loaded at construction, which is null when no user was stored.
     */
    public OldUser getCurrentUser() {
        return this.user;
    }

    /**
     * 从服务器获取视频列表数据
     *
     * @param courseId  课程ID
     * @param chapterId 章节ID
     */
    public void fetchVideoList(String courseId, String chapterId) {
        // Unlike fetchUserInfo and fetchZjPath, this request sends no token, only the course and
        // chapter ids. Its result goes to the LiveData from getVideoListLiveData.
        commonService
                .getVideoListForUser("android", "YOUR_APP_KEY", Api.getTimeStamp(), courseId, chapterId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<Video>>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // 可在此处添加取消订阅逻辑
                    }

                    @Override
                    public void onSuccess(Resp<List<Video>> resp) {
                        videoListResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure only a toast appears, and the video list LiveData keeps its
                        // last value.
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    public LiveData<Resp<List<Video>>> getVideoListLiveData() {
        if (videoListResult == null) {
            videoListResult = new MutableLiveData<>();
        }
        return videoListResult;
    }


    /**
     * 根据课程ID获取电子课件路径
     */
    public void fetchZjPath(String courseId) {
        // Needs a stored user for its token. The path reply is delivered to the LiveData created
        // by getZjPathLiveData.
        commonService
                .getZjPath("android", "YOUR_APP_KEY", Api.getTimeStamp(), user.token, courseId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<String> resp) {
                        zjPathResult.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * 查询指定课程和视频的学习状态
     */
    public void fetchLearnState(String courseId, String videoId) {
        // Asks for the learning state of one video in one course, without a token. The result
        // lands in the LiveData from getLearnStateLiveData.
        commonService
                .isFinishTheLearning("android", "YOUR_APP_KEY", Api.getTimeStamp(), courseId, videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<LearnState>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<LearnState> learnStateResp) {
                        learnStateResult.setValue(learnStateResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }

    /**
     * 重定向到登录页面，并清除用户数据（可选）
     *
     * @param clearData 是否清除本地用户数据
     */
    public void redirectToLogin(boolean clearData) {
        // With true, the stored user is removed first, so the login screen starts with no saved
        // session. With false, the stored user is kept.
        if (clearData) {
            userStore.clearOldUser();
        }
        ToastUtils.cancel();
        // Uses the Application context because a ViewModel holds no Activity. Starting an activity
        // from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, which is set on the next
        // line.
        Intent loginIntent = new Intent(getApplication(), LoginActivity.class);
        loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(loginIntent);
    }

    /**
     * 清除本地用户数据
     */
    public void logout() {
        // Only clears the stored user. It sends no request, starts no login screen, and leaves
        // this ViewModel's user field unchanged.
        userStore.clearOldUser();
    }

    /**
     * 向服务器提交审核请求
     *
     * @param courseId  课程ID
     * @param videoId   视频ID
     */
    public void submitForReview(String courseId, String videoId) {
        // Submits one video of a course for review, without a token. The server's reply is written
        // to the LiveData from getSubmitLiveData, while a failure only shows a toast.
        commonService
                .submitToManager("android", "YOUR_APP_KEY", Api.getTimeStamp(), courseId, videoId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Resp<String> stringResp) {
                        submitResult.setValue(stringResp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        ToastUtils.show(AppUtils.getErrorMessage(e));
                    }
                });
    }
}
