package com.edu.common.model.api.service;

import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.ResultMapLocationInfoBean;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import okhttp3.RequestBody;

/**
 * Requests of the new backend shared by the parts, obtained with
 * LRouter.getByJava(INewCommonService.class). Implemented by app.service.CommonServiceImpl.
 */
public interface INewCommonService {

    /**
     * Reverse geocode of a point; lat and lng as decimal strings.
     */
    Single<Resp<ResultMapLocationInfoBean>> getLocation(String lat, String lng);

    Single<Resp<ResultMapLocationInfoBean>> getLocation(RequestBody raw);

    Single<Resp<String>> appStyle(RequestBody requestBody);

    Single<Resp<String>> generateWx(String userId, String codeUrl, String token, String size);

    Single<Resp<List<Item>>> getIdTypeList();

    Single<Resp<Login>> login(RequestBody raw);

    Single<Resp<Login>> registLogin(RequestBody requestBody);
}
