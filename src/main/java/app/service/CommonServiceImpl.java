/*
 * Implements the common service interface by forwarding every call to the shared Retrofit
 * CommonService from ApiClient and returning its Single unchanged. No caching or transformation
 * happens here.
 */
package app.service;

import com.edu.common.model.api.service.INewCommonService;
import com.edu.common.model.entity.Item;
import com.edu.common.model.entity.Login;
import com.edu.common.model.entity.Resp;
import com.edu.common.model.entity.ResultMapLocationInfoBean;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

import okhttp3.RequestBody;

public class CommonServiceImpl implements INewCommonService {

    @Override
    public Single<Resp<ResultMapLocationInfoBean>> getLocation(String lat, String lng) {
        // This overload passes a fixed string as the first argument, so callers supply only the
        // coordinates.
        return ApiClient.getService().getLocation("ReXZ5seckKCQpqGn", lat, lng);
    }

    @Override
    public Single<Resp<String>> appStyle(RequestBody requestBody) {
        return ApiClient.getService().appStyle(requestBody);
    }

    @Override
    public Single<Resp<String>> generateWx(String userId, String codeUrl, String token, String size) {
        return ApiClient.getService().generateWx(userId, codeUrl, token, size);
    }

    @Override
    public Single<Resp<List<Item>>> getIdTypeList() {
        return ApiClient.getService().getIdTypeList();
    }

    @Override
    public Single<Resp<ResultMapLocationInfoBean>> getLocation(RequestBody raw) {
        // This overload sends a caller-built body as is; the caller is responsible for its whole
        // content.
        return ApiClient.getService().getLocation(raw);
    }

    @Override
    public Single<Resp<Login>> login(RequestBody raw) {
        // As with the other methods, the request only runs when the returned Single is subscribed.
        return ApiClient.getService().login(raw);
    }

    @Override
    public Single<Resp<Login>> registLogin(RequestBody requestBody) {
        return ApiClient.getService().registLogin(requestBody);
    }
}
