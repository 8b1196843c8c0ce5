/*
 * Loads the signed-in user's data for the main screens. Most load methods call one CommonService
 * endpoint with the token of the user held by AbstractUserViewModel, then store the reply in their
 * own LiveData, which the matching getter creates on first call. A getter must therefore be called
 * before its load method's reply arrives. Most failures go to AppUtils.handleError along with a
 * callback that calls logout(true) and a toast callback. updateStudentInfo chains into
 * loadUserInfo on success; loadAdviceShow writes to SpUtils, and setQuestions and
 * getRemainingCount use userStore instead of LiveData.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.UserAuthBean;
import com.edu.common.model.entity.UserInfo;
import com.edu.twohour.model.entity.AdviceShowBean;
import com.edu.twohour.model.entity.FaceConfigBean;
import com.edu.twohour.model.entity.HeadPhotoBean;
import com.edu.twohour.model.entity.OptionalCourseBean;
import com.edu.twohour.model.entity.Questions;
import com.edu.twohour.model.entity.VideoCourse;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import util.SpUtils;
import utils.ToastUtils;

public class MainViewModel extends AbstractUserViewModel {
    /**
     * Each field holds the last reply of one endpoint and is filled in the onSuccess of its load
     * method; a failed request leaves the previous value in place.
     */
    private MutableLiveData<Resp<Item>> progressStatus;
    private MutableLiveData<Resp<Item>> canTest;
    private MutableLiveData<Resp<UserAuthBean>> userAuth;
    private MutableLiveData<Resp<UserInfo>> userInfo;
    private MutableLiveData<Resp<List<VideoCourse>>> videoCourses;
    private MutableLiveData<Resp<Questions>> questions;
    private MutableLiveData<Resp<OptionalCourseBean>> optionalCourses;
    private MutableLiveData<Resp<String>> safetyProcessing;
    private MutableLiveData<Resp<HeadPhotoBean>> headPhoto;
    private MutableLiveData<Resp<FaceConfigBean>> faceConfig;
    private MutableLiveData<Resp<FaceConfigBean>> faceAppConfig;

    public MainViewModel(@NonNull Application application) {
        super(application);
    }

    /**
     * loadBizExam fills this LiveData, whereas setQuestions writes to userStore and does not
     * notify observers of it.
     */
    public LiveData<Resp<Questions>> getQuestions() {
        if (questions == null) {
            questions = new MutableLiveData<>();
        }
        return questions;
    }

    /**
     * Sends no token or user data, so unlike the other loaders it runs even with no signed-in
     * user; the reply is delivered on the main thread because setValue must be called there.
     */
    public void loadSafetyProcessing() {
        commonService.getSafetyEducationProcessing()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<String> resp) {
                        safetyProcessing.setValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // handleError decides from the error which callback runs: onTokenInvalid
                        // calls logout(true), and the other shows the message as a toast; the
                        // other loaders repeat this pattern.
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public void loadProgressStatus() {
        // Reads the field once, so the null checks and the request use the same user object; with
        // no user or no token nothing is sent and progressStatus keeps its old value.
        NewUser user = this.user;
        if (user == null || user.token == null) return;

        // bizId is sent in its String.valueOf form next to the token.
        commonService.getProgressStatus(user.token, String.valueOf(user.bizId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<Item>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<Item> resp) {
                        progressStatus.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public LiveData<Resp<Item>> getProgressStatus() {
        if (progressStatus == null) {
            progressStatus = new MutableLiveData<>();
        }
        return progressStatus;
    }

    public LiveData<Resp<UserAuthBean>> getUserAuth() {
        if (userAuth == null) {
            userAuth = new MutableLiveData<>();
        }
        return userAuth;
    }

    public void loadUserInfo() {

        // Same guard as loadProgressStatus, written as two returns; this is also the refresh that
        // updateStudentInfo triggers after a successful update.
        NewUser user = this.user;
        if (user == null) return;

        if (user.token == null) {
            return;
        }

        commonService.getStudent(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserInfo>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<UserInfo> resp) {
                        MainViewModel.this.userInfo.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public LiveData<Resp<UserInfo>> getUserInfo() {
        if (userInfo == null) {
            userInfo = new MutableLiveData<>();
        }
        return userInfo;
    }

    public LiveData<Resp<List<VideoCourse>>> getVideoCourses() {
        if (videoCourses == null) {
            videoCourses = new MutableLiveData<>();
        }
        return videoCourses;
    }

    /**
     * There is no null check here: user must already be set, because user.token and user.bizId are
     * read before the request starts, and a null user throws on the calling thread.
     */
    public void loadCanTest() {
        commonService.isCanTest(user.token, String.valueOf(user.bizId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<Item>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<Item> resp) {
                        canTest.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public void loadVideoCourses() {
        // Like loadCanTest, this needs a non-null user, but it sends only the token.
        commonService.listByBizId(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<VideoCourse>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<VideoCourse>> resp) {
                        videoCourses.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    /**
     * Only stores the questions on userStore; the questions LiveData and its observers are not
     * touched.
     */
    public void setQuestions(Questions questions) {
        userStore.questions = questions;
    }

    public void loadOptionalCourses() {
        // Needs a non-null user; the reply replaces the value in optionalCourses.
        commonService.studentCoursewareOptional(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<OptionalCourseBean>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<OptionalCourseBean> resp) {
                        optionalCourses.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }


    /**
     * Only non-null arguments become keys, so a null argument leaves that field out of the body.
     * For example, ("X", null) sends {"userRealName":"X"}, and two nulls send {}. With no user
     * nothing is sent.
     */
    public void updateStudentInfo(String userRealName, String sex) {
        if (user == null) return;
        Map<String, String> params = new HashMap<>();
        if (userRealName != null) {
            params.put("userRealName", userRealName);
        }
        if (sex != null) {
            params.put("sex", sex);
        }
        RequestBody body =
                RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(params));

        commonService.updateSelf(user.token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp baseResp) {
                        // A successful update calls loadUserInfo, so userInfo observers see the
                        // new data; a rejected update shows the server's message instead.
                        if (baseResp.success) {
                            loadUserInfo();
                        } else {
                            ToastUtils.show(baseResp.message);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }

    public void loadBizExam() {
        // Needs a non-null user; the reply goes into the same questions LiveData that getQuestions
        // returns.
        commonService.bizExam(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<Questions>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<Questions> resp) {
                        questions.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public void loadIdentityAuth() {
        // Needs a non-null user; the reply replaces the value in userAuth.
        commonService.findIdentityAuthSelf(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<UserAuthBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(Resp<UserAuthBean> resp) {
                        userAuth.setValue(resp);
                    }

                    @Override
                    public void onError(Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    /**
     * Publishes no LiveData: the isShow flag is saved in SpUtils under isShowAdvice, and a reply
     * with null data leaves the stored flag unchanged.
     */
    public void loadAdviceShow() {
        NewUser user = this.user;
        if (user == null) return;
        commonService.getAdviceShow(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<AdviceShowBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<AdviceShowBean> resp) {
                        if (resp.data != null) {
                            SpUtils.getInstance().put("isShowAdvice", resp.data.isShow);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    /**
     * Returned as MutableLiveData, so callers can also set it; it is filled by loadCanTest.
     */
    public MutableLiveData<Resp<Item>> getCanTest() {
        if (canTest == null) {
            canTest = new MutableLiveData<>();
        }
        return canTest;
    }

    /**
     * Returns userStore's course value, which PlayViewModel writes through seekTo and clears
     * through resetState.
     */
    public int getRemainingCount() {
        return userStore.getCourse();
    }

    /**
     * Fills faceAppConfig, which is separate from the faceConfig that loadFaceConfig fills from
     * another endpoint, although both hold FaceConfigBean replies.
     */
    public void loadFaceAppConfig() {
        NewUser user = this.user;
        if (user == null) return;
        commonService.getFaceAppConfig(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceConfigBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<FaceConfigBean> resp) {
                        faceAppConfig.setValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    /**
     * Returned as MutableLiveData; the value comes from loadFaceConfig, not from
     * loadFaceAppConfig.
     */
    public MutableLiveData<Resp<FaceConfigBean>> getFaceConfig() {
        if (faceConfig == null) {
            faceConfig = new MutableLiveData<>();
        }
        return faceConfig;
    }

    public void loadFaceConfig() {
        NewUser user = this.user;
        if (user == null) return;
        commonService.faceConfig(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<FaceConfigBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<FaceConfigBean> resp) {
                        faceConfig.setValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {

                    }
                });
    }

    public MutableLiveData<Resp<FaceConfigBean>> getFaceAppConfig() {
        if (faceAppConfig == null) {
            faceAppConfig = new MutableLiveData<>();
        }
        return faceAppConfig;
    }

    public MutableLiveData<Resp<HeadPhotoBean>> getHeadPhoto() {
        if (headPhoto == null) {
            headPhoto = new MutableLiveData<>();
        }
        return headPhoto;
    }

    /**
     * Skips the request when no user is set; unlike the two face-config loaders, its errors go
     * through handleError.
     */
    public void loadHeadPhoto() {
        NewUser user = this.user;
        if (user == null) return;
        commonService.getHeadPhoto(user.token)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<HeadPhotoBean>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<HeadPhotoBean> resp) {
                        headPhoto.setValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, this::onTokenInvalid, ToastUtils::show);
                    }

                    private void onTokenInvalid() {
                        logout(true);
                    }
                });
    }

    public LiveData<Resp<OptionalCourseBean>> getOptionalCourses() {
        if (optionalCourses == null) {
            optionalCourses = new MutableLiveData<>();
        }
        return optionalCourses;
    }

    /**
     * Returned as MutableLiveData and filled by loadSafetyProcessing, which needs no signed-in
     * user.
     */
    public MutableLiveData<Resp<String>> getSafetyProcessing() {
        if (safetyProcessing == null) {
            safetyProcessing = new MutableLiveData<>();
        }
        return safetyProcessing;
    }
}
