/*
 * Reports video playback to the server and tracks playback state. startPlay and stopPlay both go
 * through sendPlayOperation, which posts the courseware id, channel code and an operation type
 * with the user's token, then publishes a PlayResult in playState for both success and failure.
 * loadVideoExam publishes one TestBean for a courseware, and loadRepeatRecognize publishes its
 * reply unchanged. seekTo and resetState write and clear the course value in userStore. The
 * LiveData getters create their fields lazily and must be called before the matching reply
 * arrives.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import logging.LogUtils;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.model.entity.TestBean;
import com.edu.twohour.model.entity.VideoInfo;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayViewModel extends AbstractUserViewModel {
    private MutableLiveData<PlayResult> playState;
    private MutableLiveData<TestBean> testBean;
    private MutableLiveData<Resp<String>> repeatRecognizeResult;

    public PlayViewModel(@NonNull Application application) {
        super(application);
    }

    public MutableLiveData<Resp<String>> getRepeatRecognizeResult() {
        if (repeatRecognizeResult == null) {
            repeatRecognizeResult = new MutableLiveData<>();
        }
        return repeatRecognizeResult;
    }

    public LiveData<PlayResult> getPlayState() {
        if (playState == null) {
            playState = new MutableLiveData<>();
        }
        return playState;
    }

    /**
     * Sends only the courseware id, with no token.
     */
    public void loadVideoExam(String courseWareId) {
        commonService.getVideoExam(courseWareId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<TestBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<TestBean>> resp) {
                        // Null or empty data leaves testBean unchanged; with several entries, only
                        // the one at index 0 is published.
                        if (resp.data != null && resp.data.size() > 0) {
                            testBean.setValue(resp.data.get(0));
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                    }
                });
    }

    public LiveData<TestBean> getTestBean() {
        if (testBean == null) {
            testBean = new MutableLiveData<>();
        }
        return testBean;
    }

    public void stopPlay(VideoInfo info) {
        sendPlayOperation(info, 2);
    }

    public void startPlay(VideoInfo info) {
        sendPlayOperation(info, 1);
    }

    /**
     * Reports a play operation (1 = start, 2 = stop) for the courseware and publishes the result.
     */
    private void sendPlayOperation(VideoInfo info, int operationType) {
        // Without a user nothing is sent and playState gets no result; info must be non-null
        // because its fields are read without a check.
        if (user == null) return;

        JSONObject json = new JSONObject();
        try {
            json.put("coursewareId", info.courseWareId);
            json.put("channelCode", info.channelCode);
            json.put("operationType", operationType);
            LogUtils.debug("json:%s", json);

            RequestBody body =
                    RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());

            commonService.play(user.token, body)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<Object>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull Resp<Object> resp) {
                            // isPlay is true only for operation type 1, so observers can tell a
                            // start from a stop. For example, stopPlay with a successful reply
                            // yields PlayResult(false, true, message).
                            playState.setValue(new PlayResult(operationType == 1, resp.success, resp.message));
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Besides the logout case, failures are published too: onPlayFailed
                            // wraps the message from handleError in a PlayResult with success
                            // false, so the screen learns that the start or stop did not go
                            // through.
                            AppUtils.handleError(e, this::onTokenInvalid, this::onPlayFailed);
                        }

                        private void onTokenInvalid() {
                            logout(true);
                        }

                        private void onPlayFailed(String message) {
                            playState.setValue(new PlayResult(operationType == 1, false, message));
                        }
                    });
        } catch (JSONException e) {
            // A JSON failure means no request is sent and no PlayResult is published.
            LogUtils.error(e);
        }
    }

    /**
     * Clears the course value that seekTo stores and that MainViewModel.getRemainingCount reads.
     */
    public void resetState() {
        userStore.clearCourse();
    }

    /**
     * Reads the user once and skips the request when none is set; the reply goes to
     * repeatRecognizeResult as received.
     */
    public void loadRepeatRecognize() {
        NewUser user = this.user;
        if (user == null) return;
        commonService.repeatRecognize(user.token, "issueHelper")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<String>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NonNull Resp<String> resp) {
                        repeatRecognizeResult.setValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                    }
                });
    }

    /**
     * Stores the progress value in userStore through setCourse.
     */
    public void seekTo(int progress) {
        userStore.setCourse(progress);
    }

    /**
     * isPlay tells whether the operation was a start. success and message come from the server
     * reply, or are false and the handleError message when the request failed.
     */
    public static class PlayResult {
        public boolean isPlay;
        public boolean success;
        public String message;

        public PlayResult(boolean isPlay, boolean success, String message) {
            this.isPlay = isPlay;
            this.success = success;
            this.message = message;
        }
    }
}
