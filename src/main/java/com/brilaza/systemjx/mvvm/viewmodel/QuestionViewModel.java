/*
 * Feeds a question-and-answer screen. loadQuestions fetches the full list, and searchQuestions
 * fetches answers matching a keyword, each through CommonService on the io scheduler with results
 * delivered on the main thread. Only responses whose success flag is set reach the lazily created
 * LiveData fields, and errors are ignored, so a failed or unsuccessful call leaves the previous
 * list in place. The current user is read from the router's INewUser service at construction and
 * again on each loadUser call; checkLogin and logoutToLogin use it to send the app to the login
 * route.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.QuestionAnswerBean;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class QuestionViewModel extends AndroidViewModel {

    protected CommonService service;
    private MutableLiveData<List<QuestionAnswerBean>> questionList;
    private MutableLiveData<List<QuestionAnswerBean.QuestionAnswerVoListDTO>> answerList;
    /**
     * Null means no one is signed in; it is refreshed only by loadUser.
     */
    private NewUser user;
    private INewUser userService;


    public QuestionViewModel(@NonNull Application application) {
        super(application);
        service = HttpMethods.getCalls();

        Object byJava = LRouter.getByJava(INewUser.class);
        if (byJava instanceof INewUser) {
            userService = (INewUser) byJava;
        }

        // Relies on userService having been resolved just above, because loadUser calls it without
        // a check.
        loadUser();
    }

    public boolean checkLogin() {
        if (user == null) {
            // Passes false so the stored user is kept, and only the navigation to the login route
            // happens.
            logoutToLogin(false);
            return false;
        }
        return true;
    }

    public void loadQuestions() {
        service.questionAnswerFindAll()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<QuestionAnswerBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<QuestionAnswerBean>> resp) {
                        if (resp.success) {
                            // Writes the field directly, so getQuestionList must have been called
                            // first. A response with success false is dropped without notice.
                            questionList.setValue(resp.data);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable throwable) {

                    }
                });
    }

    public void searchQuestions(String keyword) {
        // The keyword is passed to the service as given, and matches go to answerList, not to
        // questionList.
        service.questionAnswerFindByKeyword(keyword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<QuestionAnswerBean.QuestionAnswerVoListDTO>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable disposable) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<QuestionAnswerBean.QuestionAnswerVoListDTO>> resp) {
                        if (resp.success) {
                            answerList.setValue(resp.data);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable throwable) {

                    }
                });
    }

    public MutableLiveData<List<QuestionAnswerBean>> getQuestionList() {
        if (questionList == null) {
            questionList = new MutableLiveData<>();
        }
        return questionList;
    }

    public MutableLiveData<List<QuestionAnswerBean.QuestionAnswerVoListDTO>> getAnswerList() {
        if (answerList == null) {
            answerList = new MutableLiveData<>();
        }
        return answerList;
    }

    public void loadUser() {
        user = userService.getUser();
    }

    public void logoutToLogin(boolean logout) {
        if (logout) {
            // The stored user is cleared only for an explicit logout. This object's own user field
            // keeps its value until loadUser runs again.
            userService.setUser(null);
        }
        LRouter.build("/host/login", null).navigation(null, null);
    }
}
