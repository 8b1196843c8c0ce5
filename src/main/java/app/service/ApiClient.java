/*
 * Builds, once per process, the Retrofit proxy for CommonService that every caller obtains through
 * getService. The first getService call triggers construction through the holder class, which
 * configures OkHttp with persistent cookies, request signing and a logging interceptor.
 */
package app.service;

import com.edu.twohour.model.api.service.CommonService;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import cookie.MmkvCookieStorage;
import logging.LogUtils;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import app.signing.SignInterceptor;

public class ApiClient {

    private CommonService service;

    public static CommonService getService() {
        return InstanceHolder.getInstance().service;
    }

    private ApiClient() {
        LogUtils.debug("HttpMethods constructor");

        // Cookies are cached in memory by SetCookieCache and persisted in the default MMKV store,
        // so sessions survive app restarts.
        PersistentCookieJar cookieJar =
            new PersistentCookieJar(new SetCookieCache(), new MmkvCookieStorage(MMKV.defaultMMKV()));
        HttpLoggingInterceptor loggingInterceptor =
            new HttpLoggingInterceptor(message -> LogUtils.tag("okhttp").log(message)).setLevel(HttpLoggingInterceptor.Level.NONE);
        // 创建 OkHttpBuilder
        OkHttpClient.Builder builder =
            new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS).writeTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS).addInterceptor(new SignInterceptor()).addInterceptor(loggingInterceptor)
                .cookieJar(cookieJar);
        OkHttpClient okHttpClient = builder.build();

        // 创建Retrofit
        Retrofit retrofit =
            new Retrofit.Builder().baseUrl("https://service.example:8551/api/").addConverterFactory(GsonConverterFactory.create()).addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous()).client(okHttpClient)
                .build();
        service = retrofit.create(CommonService.class);
    }

    // 使用单例创建对象
    private static class InstanceHolder {
        /**
         * JVM class initialisation creates this instance once, thread-safely, on first access to
         * the holder.
         */
        private final static ApiClient instance = new ApiClient();

        static ApiClient getInstance() {
            return instance;
        }
    }
}
