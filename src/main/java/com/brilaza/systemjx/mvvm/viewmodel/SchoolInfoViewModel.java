/*
 * Fetches a school's details by organisation id: its basic info, classes, coaches, locations,
 * satisfaction scores and a paged business list. Each load method runs one CommonService call on
 * the IO scheduler and delivers the result on the main thread. A successful result is posted to
 * that method's own LiveData for the UI to observe. Failures are dropped silently, so each field
 * keeps its previous value. Five fields exist from construction, but bizInfoList is created lazily
 * by getBizInfoList. That getter therefore has to be called before a loadBizInfo response arrives.
 */
package com.brilaza.systemjx.mvvm.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.aleyn.router.LRouter;
import com.brilaza.systemjx.model.api.service.CommonService;
import com.brilaza.systemjx.model.api.service.HttpMethods;
import com.brilaza.systemjx.model.entity.BizInfoBean;
import com.brilaza.systemjx.model.entity.SchoolClass;
import com.brilaza.systemjx.model.entity.SchoolCoach;
import com.brilaza.systemjx.model.entity.SchoolInfo;
import com.brilaza.systemjx.model.entity.SchoolInfoScoreBean;
import com.brilaza.systemjx.model.entity.SchoolLocation;
import com.edu.common.model.api.service.INewUser;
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

/**
 * 驾校信息
 */
public class SchoolInfoViewModel extends AndroidViewModel {
    /**
     * Holds the whole Resp wrapper rather than just its data, so observers judge success
     * themselves. The four list fields below follow the same pattern.
     */
    public MutableLiveData<Resp<SchoolInfo>> schoolInfo = new MutableLiveData<>();
    public MutableLiveData<Resp<List<SchoolClass>>> schoolClasses = new MutableLiveData<>();
    public MutableLiveData<Resp<List<SchoolLocation>>> schoolLocations = new MutableLiveData<>();
    public MutableLiveData<Resp<List<SchoolCoach>>> schoolCoaches = new MutableLiveData<>();
    public MutableLiveData<Resp<List<SchoolInfoScoreBean>>> schoolScores = new MutableLiveData<>();
    /**
     * A single service instance, obtained from HttpMethods, that every load method in this class
     * uses.
     */
    private CommonService commonService = HttpMethods.getCalls();

    private INewUser userProvider;

    public SchoolInfoViewModel(@NonNull Application application) {
        super(application);
        // The router lookup may return null or another type. The instanceof check leaves
        // userProvider null in that case instead of throwing.
        Object curUser = LRouter.getByJava(INewUser.class);
        if (curUser instanceof INewUser) {
            userProvider = (INewUser) curUser;
        }
    }

    /**
     * 驾校满意度
     * @param orgId
     */
    public void loadOrgMarkPoints(String orgId) {
        // subscribeOn moves the request onto an IO thread. observeOn brings the result back to the
        // main thread, which is required because the callback uses setValue rather than postValue.
        commonService.findOrgMarkPoints(orgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<SchoolInfoScoreBean>>>() {

                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<SchoolInfoScoreBean>> listResp) {
                        schoolScores.setValue(listResp);
                    }

                    // Errors are ignored, so schoolScores keeps its last value and observers get
                    // no callback on failure. The same holds for the other load methods in this
                    // class.
                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }


    /**
     * Unlike the public fields above, this stays null until getBizInfoList creates it.
     */
    private MutableLiveData<List<BizInfoBean>> bizInfoList;

    /**
     * Creates the LiveData on first call and returns the same instance afterwards. loadBizInfo
     * writes to the field directly, so this must run before its response comes back.
     */
    public MutableLiveData<List<BizInfoBean>> getBizInfoList() {
        if (null == bizInfoList) {
            bizInfoList = new MutableLiveData<>();
        }
        return bizInfoList;
    }

    /**
     * 加载教学班
     * @param orgId
     */
    public void loadSchoolClasses(String orgId){
        // Posts the class list for the organisation to schoolClasses on the main thread.
        commonService.getSchoolClass(orgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<SchoolClass>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<SchoolClass>> listResp) {
                        schoolClasses.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }

    /**
     * 加载驾校教练信息
     * @param orgId
     */
    public void loadSchoolCoaches(String orgId){
        // Posts the coach list for the organisation to schoolCoaches on the main thread.
        commonService.getSchoolCoach(orgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<SchoolCoach>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<SchoolCoach>> listResp) {
                        schoolCoaches.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }
    /**
     * 加载驾校基本信息
     * @param orgId
     */
    public void loadSchoolInfo(String orgId) {
        // Posts the single info object, wrapped in its Resp, to schoolInfo.
        commonService.getSchoolInfo(orgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<SchoolInfo>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<SchoolInfo> schoolInfoResp) {
                        schoolInfo.setValue(schoolInfoResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }
    /**
     * 加载学车地点
     * @param orgId
     */
    public void loadSchoolLocations(String orgId) {
        // Posts the location list for the organisation to schoolLocations on the main thread.
        commonService.getSchoolLocation(orgId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<SchoolLocation>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<SchoolLocation>> listResp) {
                        schoolLocations.setValue(listResp);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }

    /**
     * 在线业务
     * @param pageNo
     */
    public void loadBizInfo(int pageNo, String orgId){
        // Builds the JSON body sent to the query endpoint. For example, pageNo 2 and orgId "A1"
        // give the keys pageSize 30, pageNo 2, orgId "A1" and scope "3". Key order follows the
        // HashMap.
        Map<String, Object> map = new HashMap<>();
        map.put("pageSize", 30);
        map.put("pageNo", pageNo);
        map.put("orgId", orgId);
        map.put("scope", "3");
        // Gson turns the map into a JSON string. The media type carries a UTF-8 charset for the
        // body encoding.
        RequestBody body = RequestBody.create(MediaType.parse("application/json;charset=UTF-8"), new Gson().toJson(map));
        commonService.stuQueryBizInfo(body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Resp<List<BizInfoBean>>>() {
                    @Override
                    public void onSubscribe(@NotNull Disposable d) {

                    }

                    @Override
                    public void onSuccess(@NotNull Resp<List<BizInfoBean>> listResp) {
                        // Only listResp.data is posted, so the success flag and message do not
                        // reach observers. Each page replaces the previous value rather than being
                        // appended to it.
                        bizInfoList.setValue(listResp.data);
                    }

                    @Override
                    public void onError(@NotNull Throwable e) {

                    }
                });
    }
}
