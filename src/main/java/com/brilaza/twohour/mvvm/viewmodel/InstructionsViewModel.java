/*
 * Fetches instruction text of a requested type for the logged-in user and publishes the server
 * reply through instructionResult. The stored user is read once in the constructor, which opens
 * the login screen when none exists. loadInstruction makes one call per use. getInstructionResult
 * creates the LiveData lazily and must be called before the first load, because the success
 * handler writes to the field directly.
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
import com.brilaza.twohour.mvvm.model.entity.Instruction;
import com.brilaza.twohour.mvvm.model.entity.Resp;
import com.brilaza.twohour.mvvm.ui.activity.LoginActivity;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.OldUser;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import app.session.ApiManager;
import app.session.LocalDataStore;
import utils.ToastUtils;

public class InstructionsViewModel extends AndroidViewModel {

    private CommonService commonService;
    private LocalDataStore userStore;

    private MutableLiveData<Resp<Instruction>> instructionResult;

    private OldUser currentUser;

    public InstructionsViewModel(@NonNull Application application) {
        super(application);
        commonService = ApiManager.getService();
        userStore = LocalDataStore.getInstance();
        loadCurrentUser();
    }

    private void loadCurrentUser() {
        currentUser = userStore.getOldUser();
        if (currentUser == null)
            redirectToLogin(false);
    }

    /**
     * Does nothing when no user was loaded. The type is sent as given, together with a fresh
     * timestamp and the token, and the response is delivered on the main thread.
     */
    public void loadInstruction(String type) {
        if (currentUser != null) {
            commonService.getRemark("android", "YOUR_APP_KEY", Api.getTimeStamp(), type, currentUser.token).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<Instruction>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NonNull Resp<Instruction> instructionResp) {
                            instructionResult.setValue(instructionResp);
                        }

                        @Override
                        public void onError(@NonNull Throwable e) {
                            // Failures only show a toast; instructionResult keeps its previous
                            // value, so an observer cannot tell a failure from a response that has
                            // not arrived yet.
                            ToastUtils.showMessage(AppUtils.getErrorMessage(e));
                        }
                    });
        }
    }

    /**
     * Created on first call and reused afterwards, so every caller observes the same stream.
     */
    public LiveData<Resp<Instruction>> getInstructionResult() {
        if (instructionResult == null)
            instructionResult = new MutableLiveData<>();
        return instructionResult;
    }

    public void redirectToLogin(boolean clearUserInfo) {
        if (clearUserInfo)
            userStore.clearOldUser();
        ToastUtils.clear();
        Intent intent = new Intent(getApplication(), LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(intent);
    }
}
