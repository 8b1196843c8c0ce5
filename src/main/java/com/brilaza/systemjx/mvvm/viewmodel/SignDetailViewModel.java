/*
 * Loads a user's sign records for a subject and date, plus the period data for a subject. Each
 * call passes the user's token to CommonService. The user is read once in the constructor from the
 * router-provided INewUser, and both load methods do nothing when that user is null. Results go to
 * two LiveData fields that are created lazily by their getters. The UI must therefore call
 * getSignDetailsList and getPeriodLiveData before a load completes. Errors are passed to
 * AppUtils.handleError with ToastUtils.show as the reporter.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.SignDetailsBean;
import com.brilaza.systemjx.model.entity.SignDetailsPeriodBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import utils.ToastUtils;

public class SignDetailViewModel extends AndroidViewModel {
    /**
     * Shared service instance from HttpMethods that both load methods use.
     */
    protected CommonService service = HttpMethods.getCalls();
    private NewUser user;

    private INewUser userProvider;
    public SignDetailViewModel(@NonNull Application application) {
        super(application);
        // The instanceof check guards the cast. The next line still dereferences userProvider, so
        // construction relies on this lookup returning an INewUser.
        Object curUser = LRouter.getByJava(INewUser.class);
        if(curUser instanceof INewUser){
            userProvider = (INewUser) curUser;
        }
        // The user is cached here once. Every load method checks only this field before building a
        // request.
        user = userProvider.getUser();
    }


    private MutableLiveData<List<SignDetailsBean>> signDetailsList;
    private MutableLiveData<Resp<SignDetailsPeriodBean>> periodLiveData;

    /**
     * Creates the LiveData on first use and returns the same instance afterwards. loadSignDetails
     * sets it directly, so this must be called first.
     */
    public MutableLiveData<List<SignDetailsBean>> getSignDetailsList() {
        if (null == signDetailsList) {
            signDetailsList = new MutableLiveData<>();
        }
        return signDetailsList;
    }


    /**
     * Same lazy pattern. loadPeriod writes to this field without creating it.
     */
    public MutableLiveData<Resp<SignDetailsPeriodBean>> getPeriodLiveData() {
        if (null == periodLiveData) {
            periodLiveData = new MutableLiveData<>();
        }
        return periodLiveData;
    }
    /**
     * Posts the whole Resp regardless of its success flag, unlike loadSignDetails, which checks
     * the flag first.
     */
    public void loadPeriod(String subject) {
        if (user != null) {
            service.getPeriod(user.token,subject).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<SignDetailsPeriodBean>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<SignDetailsPeriodBean> listResp) {
                            periodLiveData.setValue(listResp);
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            // Network and parsing failures go to AppUtils.handleError, which
                            // receives ToastUtils::show as the way to display a message.
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }
    public void loadSignDetails(String subject, String signDate) {
        if (user != null) {
            // The body holds exactly two keys. For example, subject "s" and signDate "d" become
            // {"subject":"s","signDate":"d"}, in HashMap order.
            Map<String, Object> map = new HashMap<>();
            map.put("subject", subject);
            map.put("signDate", signDate);
            RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
            service.signDetails(user.token, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleObserver<Resp<List<SignDetailsBean>>>() {
                        @Override
                        public void onSubscribe(@NotNull Disposable d) {

                        }

                        @Override
                        public void onSuccess(@NotNull Resp<List<SignDetailsBean>> listResp) {
                            // When success is false, the server message is shown as a toast and
                            // signDetailsList is left unchanged, so observers see no update.
                            if (listResp.success) {
                                signDetailsList.setValue(listResp.data);
                            } else {
                                ToastUtils.show(listResp.message);
                            }
                        }

                        @Override
                        public void onError(@NotNull Throwable e) {
                            AppUtils.handleError(e, null, ToastUtils::show);
                        }
                    });
        }
    }
}
