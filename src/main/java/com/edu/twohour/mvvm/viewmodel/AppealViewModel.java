/*
 * Submits a cheating appeal. The five form fields are packed into a JSON request body and posted
 * with the current user's token, and the reply is published through resultLiveData. Building the
 * body and sending the request both run on the io thread, so the result is delivered with
 * postValue. Errors go to AppUtils.handleError, which either logs the user out or shows a toast.
 */
package com.edu.twohour.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.entity.Resp;
import com.edu.twohour.mvvm.ui.common.AbstractUserViewModel;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import utils.ToastUtils;

public class AppealViewModel extends AbstractUserViewModel {

    private MutableLiveData<Resp<Object>> resultLiveData;

    public AppealViewModel(@NonNull @NotNull Application application) {
        super(application);
    }

    public MutableLiveData<Resp<Object>> getResultLiveData() {
        if (resultLiveData == null) {
            resultLiveData = new MutableLiveData<>();
        }
        return resultLiveData;
    }

    public void submitAppeal(String reason, String schoolName, String schoolTel, String coachName, String coachTel) {
        Single.fromCallable(() -> {
            JSONObject json = new JSONObject();
            // The reason is sent as remark and the two phone numbers as schoolPhone and
            // coachPhone.
            json.put("remark", reason);
            json.put("schoolName", schoolName);
            json.put("schoolPhone", schoolTel);
            json.put("coachName", coachName);
            json.put("coachPhone", coachTel);
            return RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), json.toString());
        }).flatMap(this::requestAppeal)
                .subscribeOn(Schedulers.io()).subscribe(new SingleObserver<Resp<Object>>() {
                    @Override
                    public void onSubscribe(@NonNull Disposable d) {
                    }

                    @Override
                    public void onSuccess(@NonNull Resp<Object> resp) {
                        // The field is used directly here, so getResultLiveData must have been
                        // called before a reply arrives.
                        resultLiveData.postValue(resp);
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        AppUtils.handleError(e, () -> relogin(), ToastUtils::show);
                    }

                    private void relogin() {
                        logout(true);
                    }
                });

    }

    /**
     * Runs inside flatMap on the io thread and uses the token of the user held by the base class.
     */
    private SingleSource requestAppeal(RequestBody body) throws Throwable {
        return commonService.studentCheatHandle(user.token, body);
    }
}
