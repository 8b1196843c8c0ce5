/*
 * Loads mark items and submits marks for the user that the router-provided INewUser returns at
 * construction. Both requests run on the io scheduler and deliver on the main thread. Results go
 * into LiveData that is created only by getScoreList and getResultState, so those getters must be
 * called before the matching request completes. When there is no user, both request methods return
 * without sending anything.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.MarkScoreBean;
import com.brilaza.systemjx.model.entity.RequestMarkScoreBean;
import com.edu.common.app.utils.AppUtils;
import com.edu.common.model.api.service.INewUser;
import com.edu.common.model.entity.BaseResp;
import com.edu.common.model.entity.NewUser;
import com.edu.common.model.entity.Resp;
import com.google.gson.Gson;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

public class MarkScoreViewModel extends AndroidViewModel {

    /**
     * Shared HTTP client taken from HttpMethods; both requests go through it.
     */
    protected CommonService service = HttpMethods.getCalls();

    private INewUser userProvider;

    private NewUser user;


    /**
     * Holds the last successful mark-item list; it stays null until getScoreList creates it.
     */
    private MutableLiveData<List<MarkScoreBean>> scoreList;

    /**
     * Receives every submit reply and every submit error, wrapped as a BaseResp.
     */
    private MutableLiveData<BaseResp> resultState;

    public MarkScoreViewModel(@NonNull Application application) {
        super(application);
        // The instanceof check keeps a missing or differently typed router result from being cast.
        Object obj = LRouter.getByJava(INewUser.class);
        if(obj instanceof INewUser){
            userProvider = (INewUser)obj;
        }
        // The user is read once here and never reassigned, so every later request uses this
        // snapshot and its token.
        user = userProvider.getUser();
    }

    public void loadMarkItems(){
        if(user == null) return;
        // The cached token is sent together with the fixed argument "2".
        service.findOrgMarkItem(user.token, "2")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<MarkScoreBean>>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<MarkScoreBean>> resp) {
                        // Replies without the success flag are dropped, and transport errors are
                        // ignored, so observers only ever see successful lists.
                        if(resp.success){
                            scoreList.setValue(resp.data);
                        }
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }
    /**
     * Creates the holder on the first call and returns the same instance afterwards, so the
     * observers and loadMarkItems share one object.
     */
    public MutableLiveData<List<MarkScoreBean>> getScoreList() {
        if(scoreList == null){
            scoreList = new MutableLiveData<>();
        }
        return scoreList;
    }

    public MutableLiveData<BaseResp> getResultState() {
        if(resultState == null){
            resultState = new MutableLiveData<>();
        }
        return resultState;
    }

    public void submitMarks(List<RequestMarkScoreBean> data){
        if(user == null) return;
        // Gson serialises the whole list into one JSON body; for example, a list of two beans
        // becomes a JSON array of two objects.
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json;charset=UTF-8"),(new Gson()).toJson(data));


        service.itemMark(user.token, body)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<BaseResp>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull BaseResp resp) {
                        // Each reply is posted whatever its content, so observers must inspect it
                        // themselves.
                        resultState.setValue(resp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {
                        // An error is forwarded as a failed reply carrying the handler's message.
                        AppUtils.handleError(e, null, error -> {
                            // A new BaseResp carrying only the handler's message goes to the same
                            // holder as server replies.
                            BaseResp resp = new BaseResp();
                            resp.message = error;
                            resultState.setValue(resp);
                        });
                    }
                });

    }

}
