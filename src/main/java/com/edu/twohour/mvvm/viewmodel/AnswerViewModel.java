/*
 * Runs an exam-practice screen. It loads a question bank for each type from the remote service,
 * keeps it in memory and in preferences, and falls back to the saved copy when a request fails.
 * Every loaded list passes through showQuestions, which may draw a random subset, stores the
 * result in questions and publishes it to displayedQuestions; getQuestionStem, isCollected and
 * toggleCollect all index into that same list. Collected ids live in collectedIds, which
 * loadCollections fills and confirmed add or remove calls update. When fetchQuestions gets a
 * logged-out reply, it clears the token, re-creates the account, logs in again and retries once.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import logging.LogUtils;

import com.edu.common.app.utils.AppUtils;
import com.edu.twohour.model.entity.MnksBaseResp;
import com.edu.twohour.model.entity.MnksResp;
import com.edu.twohour.model.entity.MnksUser;
import com.edu.twohour.model.entity.MyAnswer;
import com.edu.twohour.model.entity.Question;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;
import com.google.gson.Gson;

import retrofit2.HttpException;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.verify.LoginSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import utils.PrefsHelper;

public class AnswerViewModel extends AbstractUserViewModel {
    /**
     * Holds the list currently on screen; after showQuestions it is the same list object as
     * questions.
     */
    private MutableLiveData<List<Question>> displayedQuestions;
    private MutableLiveData<String> toastMessage;
    private MutableLiveData<Integer> currentPosition;
    private MutableLiveData<Boolean> loginState;
    //加载当前题库的问题
    private List<Question> questions;
    /**
     * Receives the text for failures that leave nothing to show, and for failed logins.
     */
    private MutableLiveData<String> errorMessage;
    /**
     * The full list from the last successful loadCollections call.
     */
    private MutableLiveData<List<Question>> collectedQuestions;
    //已收藏id
    private final Set<String> collectedIds = new HashSet<>();
    /**
     * Keyed by question type and filled from a successful fetch or from the local fallback. Once a
     * type has a non-empty entry, reloadQuestions serves it from memory and makes no request.
     */
    private final Map<String, List<Question>> questionCache = new HashMap<>();

    public AnswerViewModel(@NonNull @NotNull Application application) {
        super(application);
        // Starts empty, so getQuestionStem returns null for every position until a list is loaded.
        questions = new ArrayList<>();
    }

    /**
     * Settings, saved positions and saved question copies all share the preferences store named
     * "answer".
     */
    private PrefsHelper getPrefs() {
        return PrefsHelper.get("answer");
    }

    //确保有用户信息，没有则创建一个
    public void ensureUserThen(boolean force, Runnable runnable) {
        // A null user or an empty phone number stops here with a toast, and the runnable is not
        // run.
        String phone = user == null ? null : user.lxdh;
        if (TextUtils.isEmpty(phone)) {
            getToastMessage().setValue("未获取到手机号，请重新登录");
            return;
        }
        // force skips the session check; otherwise the account is created and logged in only when
        // LoginSession holds no login for this phone. On that path the runnable runs from
        // loginAppUser, and only if the login succeeds.
        if (force || !LoginSession.isLoggedInAs(phone)) {
            createUserAccount(phone, runnable);
        } else if (runnable != null) {
            runnable.run();
        }
    }

    //加载当前练习位置
    public int getLastPosition(String type) {
        // Positions are stored per type under "last_position_" plus the type, and read as 0 when
        // none has been saved.
        return getPrefs().getInt("last_position_" + type, 0);
    }

    public void savePosition(int index, String type) {
        getPrefs().putInt("last_position_" + type, index);
    }

    //获取设置的字体
    public float getFontSize() {
        // Defaults to 16 when no size has been saved.
        return getPrefs().getFloat("font_size", 16f);
    }

    //设置字体
    public void setFontSize(float fontSize) {
        getPrefs().putFloat("font_size", fontSize);
    }

    //自动翻页
    public boolean isAutoFlip() {
        // Auto flip and the beep both default to on when never set.
        return getPrefs().getBoolean("auto_flip", true);
    }

    //设置自动翻页
    public void setAutoFlip(boolean auto) {
        getPrefs().putBoolean("auto_flip", auto);
    }

    //获取提示音
    public boolean isBeep() {
        return getPrefs().getBoolean("beep", true);
    }

    //设置提示音
    public void setBeep(boolean beep) {
        getPrefs().putBoolean("beep", beep);
    }

    //替换当前题目列表，为null时不变
    public void setQuestions(List<Question> list) {
        // The caller's list is kept by reference, so later changes to it show through the
        // position-based methods.
        if (list != null) {
            questions = list;
        }
    }

    //是否收藏
    public boolean isCollected(int pos) {
        // Collection is tracked by the question's stxh value, so an out-of-range position or a
        // null stxh counts as not collected.
        String id = getQuestionStem(pos);
        return id != null && collectedIds.contains(id);
    }

    //切换收藏
    public void toggleCollect(int pos) {
        String stem = getQuestionStem(pos);
        if (stem == null) {
            return;
        }
        // collectedIds changes only after the server confirms, so this choice uses the last
        // confirmed state.
        if (collectedIds.contains(stem)) {
            removeCollection(stem, pos);
            return;
        }
        addCollection(stem, pos);
    }

    //上报错题
    public void reportMistake(String stem) {
        if (stem == null) {
            return;
        }
        // On a logged-out reply only the token is cleared, with no retry; any other failure is
        // only logged.
        commonService.addExamMistake(stem, LoginSession.getToken(), "123456", "654321")
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MnksBaseResp>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull MnksBaseResp resp) {
                        if (resp.isLogout()) {
                            LoginSession.clearToken();
                            return;
                        }
                        if (!resp.isSuccess()) {
                            LogUtils.warn("mistake fail:%s", resp);
                        }
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.tag("Catch-Error").throwable(e);
                    }
                });
    }

    public MutableLiveData<Boolean> getLoginState() {
        if (loginState == null) {
            loginState = new MutableLiveData<>();
        }
        return loginState;
    }

    /**
     * Allows one re-login and retry if the session turns out to have expired.
     */
    public void reloadQuestions(boolean shuffle, String type) {
        fetchQuestions(shuffle, type, true);
    }

    private void fetchQuestions(boolean shuffle, String type, boolean allowRetry) {
        // A non-empty cached list is shown again, reshuffled if asked, without a request; an empty
        // cached list counts as missing.
        List<Question> cached = questionCache.get(type);
        if (cached != null && !cached.isEmpty()) {
            showQuestions(cached, shuffle);
            return;
        }
        commonService.getExamTextAll(LoginSession.getToken(), "123456", "654321", type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MnksResp<List<Question>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull MnksResp<List<Question>> r) {
                        if (r == null) {
                            loadLocalFallback(shuffle, type, "获取试题失败");
                            return;
                        }
                        // On the first attempt the token is cleared and the account is re-created
                        // and logged in, then fetchQuestions runs again with allowRetry false. A
                        // second logged-out reply ends with an error message instead of looping.
                        if (r.isLogout()) {
                            if (allowRetry) {
                                reloginAndRun(() -> fetchQuestions(shuffle, type, false));
                            } else {
                                getErrorMessage().setValue("题库登录已失效，请稍后重试");
                            }
                            return;
                        }
                        // An unsuccessful, null or empty result falls back to the saved copy,
                        // using the server's resMsg as the error text when it has one.
                        if (!r.isSuccess() || r.result == null || r.result.isEmpty()) {
                            LogUtils.warn("questions fail:%s", r);
                            loadLocalFallback(shuffle, type, r.resMsg != null ? r.resMsg : "获取试题失败");
                            return;
                        }
                        // The list is cached in memory first, then written in the background, then
                        // shown; the written copy is what loadLocalFallback reads later.
                        questionCache.put(type, r.result);
                        saveQuestionsAsync(r.result, type);
                        showQuestions(r.result, shuffle);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // The message callback of AppUtils.handleError sends network failures to
                        // the local fallback with that message.
                        AppUtils.handleError(e, () -> LogUtils.warn("mnks questions 鉴权失败"), s -> loadLocalFallback(shuffle, type, s));
                    }
                });
    }

    /**
     * Turns a failed createUser call into a successful Single that carries the parsed error text,
     * so onSuccess in createUserAccount handles both outcomes.
     */
    private SingleSource toErrorMessageSingle(Throwable t) throws Throwable {
        return Single.just(parseErrorMessage(t));
    }

    private List<Question> readLocalQuestions(String type) throws Exception {
        // A missing key or empty value gives an empty list, which loadLocalFallback treats as a
        // failure.
        String json = getPrefs().getString(PREF_KEY_QUESTIONS_PREFIX + type, "");
        if (TextUtils.isEmpty(json)) {
            return Collections.emptyList();
        }
        // LocalQuestionType supplies the List<Question> generic type that Gson needs to rebuild
        // the elements.
        return new Gson().fromJson(json, new LocalQuestionType(this).getType());
    }

    private Boolean saveLocalQuestions(String type, List<Question> questions) throws Exception {
        // Returns true because Single.fromCallable does not accept a null result.
        getPrefs().putString(PREF_KEY_QUESTIONS_PREFIX + type, new Gson().toJson(questions));
        return true;
    }

    private List<Question> pickRandomQuestions(List<Question> all) {
        // Draws up to 100 distinct questions with a partial Fisher-Yates shuffle on a copy,
        // leaving the input list unchanged.
        int limit = Math.min(100, all.size());
        Random random = new Random();
        List<Question> pool = new ArrayList<>(all);
        List<Question> picked = new ArrayList<>(limit);
        int size = pool.size();
        // Each pass swaps a random slot below i into slot i-1 and takes it. With 250 questions, i
        // runs from 250 down to 151 and takes 100. With 5 questions, i runs from 5 to 1 and all
        // five come back in random order.
        for (int i = size; i > size - limit; i--) {
            Collections.swap(pool, i - 1, random.nextInt(i));
            picked.add(pool.get(i - 1));
        }
        return picked;
    }

    private String parseErrorMessage(Throwable t) {
        // Only an HttpException yields text: its trimmed error body, or an empty string if there
        // is no body. Any other error, or a failure reading the body, gives an empty string after
        // logging.
        if (t instanceof HttpException) {
            try {
                ResponseBody errorBody = ((HttpException) t).response().errorBody();
                return trimBody(errorBody == null ? null : errorBody.string());
            } catch (Exception e) {
                LogUtils.error(e, "read createUser errorBody");
                return "";
            }
        }
        LogUtils.error(t, "mnks createUser net error");
        return "";
    }

    private void loadLocalFallback(boolean shuffle, String type, String failMsg) {
        // Reads preferences on the io thread and handles the result on the main thread.
        Single.fromCallable(() -> readLocalQuestions(type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<Question>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull List<Question> local) {
                        if (local == null || local.isEmpty()) {
                            getErrorMessage().setValue(failMsg);
                            return;
                        }
                        LogUtils.warn("题库走本地缓存兜底，共%d题", local.size());
                        // Caching the saved copy in memory means later reloads of this type skip
                        // the network as well.
                        questionCache.put(type, local);
                        showQuestions(local, shuffle);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.error(e, "read local questions");
                        // An unreadable saved copy is handled like an empty one and shows failMsg.
                        getErrorMessage().setValue(failMsg);
                    }
                });
    }

    private static String trimBody(String body) {
        return body == null ? "" : body.trim();
    }

    private void reloginAndRun(Runnable onOk) {
        // Clearing the token first, and passing force as true, makes ensureUserThen re-create the
        // account and log in even if the session still matched the phone.
        LoginSession.clearToken();
        ensureUserThen(true, onOk);
    }

    private void saveQuestionsAsync(List<Question> all, String type) {
        // Writes on the io thread with no result handling; the in-memory cache is already set
        // before this starts.
        Single.fromCallable(() -> saveLocalQuestions(type, all))
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    private void loginAppUser(String phone, Runnable onOk) {
        commonService.appLogin(phone)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MnksResp<MnksUser>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull MnksResp<MnksUser> r) {
                        // A login counts as successful only when the reply succeeds and resMsg is
                        // non-empty. resMsg and the phone go to LoginSession.saveLogin before
                        // loginState becomes true and onOk runs.
                        if (r != null && r.isSuccess() && !TextUtils.isEmpty(r.resMsg)) {
                            LoginSession.saveLogin(r.resMsg, phone);
                            LogUtils.info("mnks login ok, user->%s", r.result);
                            getLoginState().setValue(true);
                            if (onOk != null) {
                                onOk.run();
                            }
                            return;
                        }
                        LogUtils.warn("mnks appLogin fail->%s", r);
                        getLoginState().setValue(false);
                        // Shows the server's message when there is one, otherwise a generic login
                        // failure.
                        String msg = r == null || TextUtils.isEmpty(r.resMsg) ? "题库登录失败" : r.resMsg;
                        postError(msg);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        getLoginState().setValue(false);
                        AppUtils.handleError(e, () -> LogUtils.warn("mnks appLogin 鉴权失败"), s -> postError(s));
                    }
                });
    }

    private void postError(String msg) {
        getErrorMessage().setValue(msg);
    }

    private void removeCollection(String stem, int pos) {
        commonService.delUserCollectInfo(LoginSession.getToken(), "123456", "654321", stem)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(collectionObserver(stem, false, pos));
    }

    //添加题目收藏
    private void addCollection(String stem, int pos) {
        commonService.setUserCollectInfo(LoginSession.getToken(), "123456", "654321", stem)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(collectionObserver(stem, true, pos));
    }

    /**
     * Serves both add and remove. The server message is toasted whatever the outcome; on success
     * the set is updated and currentPosition is set to pos again.
     */
    private SingleObserver<MnksBaseResp> collectionObserver(String stem, boolean add, int pos) {
        return new SingleObserver<MnksBaseResp>() {
            @Override
            public void onSubscribe(@NonNull Disposable d) {
            }

            @Override
            public void onSuccess(@NonNull MnksBaseResp resp) {
                // A logged-out reply clears the token and leaves the set and the toast unchanged.
                if (resp.isLogout()) {
                    LoginSession.clearToken();
                    return;
                }
                getToastMessage().setValue(resp.resMsg);
                if (resp.isSuccess()) {
                    if (add) {
                        collectedIds.add(stem);
                    } else {
                        collectedIds.remove(stem);
                    }
                    getCurrentPosition().setValue(pos);
                }
            }

            @Override
            public void onError(@NonNull Throwable e) {
                // One callback of AppUtils.handleError logs the user out and the other toasts the
                // message.
                AppUtils.handleError(e, () -> relogin(), s -> showToast(s));
            }

            private void relogin() {
                logout(true);
            }

            private void showToast(String s) {
                getToastMessage().setValue(s);
            }
        };
    }

    public MutableLiveData<String> getErrorMessage() {
        if (errorMessage == null) {
            errorMessage = new MutableLiveData<>();
        }
        return errorMessage;
    }

    //获取收藏列表
    public void loadCollections(String type) {
        commonService.getUserCollectInfo(LoginSession.getToken(), "123456", "654321", type)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<MnksResp<List<Question>>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull MnksResp<List<Question>> r) {
                        // A null, logged-out or failed reply leaves the previous collectedIds
                        // untouched.
                        if (r == null) {
                            return;
                        }
                        if (r.isLogout()) {
                            LoginSession.clearToken();
                            return;
                        }
                        if (!r.isSuccess() || r.result == null) {
                            LogUtils.warn("collection fail:%s", r);
                            return;
                        }
                        // Replaces the whole set with the server's list, so ids no longer on the
                        // server are dropped.
                        collectedIds.clear();
                        for (Question question : r.result) {
                            collectedIds.add(question.stxh);
                        }
                        getCollectedQuestions().setValue(r.result);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.tag("Catch-Error").throwable(e);
                    }
                });
    }

    public MutableLiveData<List<Question>> getCollectedQuestions() {
        if (collectedQuestions == null) {
            collectedQuestions = new MutableLiveData<>();
        }
        return collectedQuestions;
    }

    public MutableLiveData<List<Question>> getDisplayedQuestions() {
        if (displayedQuestions == null) {
            displayedQuestions = new MutableLiveData<>();
        }
        return displayedQuestions;
    }

    public MutableLiveData<Integer> getCurrentPosition() {
        if (currentPosition == null) {
            currentPosition = new MutableLiveData<>();
        }
        return currentPosition;
    }

    private void showQuestions(List<Question> all, boolean shuffle) {
        // When shuffle is true, questions holds the random subset, so positions given to the other
        // methods refer to that subset and not to the full bank.
        questions = shuffle ? pickRandomQuestions(all) : all;
        getDisplayedQuestions().setValue(questions);
    }

    //指定位置题目的编号，越界时返回null
    public String getQuestionStem(int pos) {
        // Out-of-range positions, including any position before a list is loaded, return null.
        if (pos < 0 || pos >= questions.size()) {
            return null;
        }
        Question question = questions.get(pos);
        return question == null ? null : question.stxh;
    }

    public MutableLiveData<String> getToastMessage() {
        if (toastMessage == null) {
            toastMessage = new MutableLiveData<>();
        }
        return toastMessage;
    }

    //题库账号注册，之后无论成败都继续登录
    private void createUserAccount(String phone, Runnable onOk) {
        // The body is trimmed and compared to "success" without regard to case. Login is tried
        // after both branches and after onError, so a failed registration never stops the login.
        commonService.createUser(phone)
                .subscribeOn(Schedulers.io())
                .map(b -> trimBody(b.string()))
                .onErrorResumeNext(this::toErrorMessageSingle)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull String body) {
                        if ("success".equalsIgnoreCase(body)) {
                            LogUtils.info("mnks createUser ok");
                        } else {
                            LogUtils.warn("mnks createUser fail->%s", body);
                            getToastMessage().setValue(TextUtils.isEmpty(body) ? "题库账号注册失败" : body);
                        }
                        loginAppUser(phone, onOk);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        LogUtils.error(e, "mnks createUser");
                        loginAppUser(phone, onOk);
                    }
                });
    }

    /**
     * Saved question copies are stored under this prefix plus the type.
     */
    private static final String PREF_KEY_QUESTIONS_PREFIX = "questions_";

    public static List<MyAnswer> toMyAnswers(List<Question> questions) {
        // Wraps each question in a MyAnswer in the same order; a null list throws
        // NullPointerException.
        List<MyAnswer> out = new ArrayList<>(questions.size());
        for (Question question : questions) {
            out.add(new MyAnswer(question));
        }
        return out;
    }

}
