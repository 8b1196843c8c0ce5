/*
 * Builds one Retrofit implementation of CommonService and hands it out through getService. Its
 * HTTP client stores cookies in the default MMKV instance, signs each request, and routes log
 * output to an "okhttp" tag. The holder class builds the manager on the first getService call, and
 * the JVM runs that initializer once, so every caller shares the same client and cookie jar.
 */
package app.session;

import com.brilaza.twohour.mvvm.model.api.service.CommonService;
import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.TimeUnit;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import app.signing.SignInterceptor;
import cookie.MmkvCookieStorage;
import logging.LogUtils;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

public class ApiManager {
    private CommonService service;

    public static CommonService getService(){
        return InstanceHolder.getInstance().service;
    }

    private ApiManager() {
        // MMKV must already be initialized before the first getService call, because the
        // constructor fetches the default MMKV instance here.
        PersistentCookieJar cookie = new PersistentCookieJar(new SetCookieCache(), new MmkvCookieStorage(MMKV.defaultMMKV()));

        //供OkHttp写入日志
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(message ->
                LogUtils.tag("okhttp").print(message)
        );
        // At level NONE the interceptor emits nothing, so the logging lambda never runs until the
        // level is raised.
        loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);


        // SignInterceptor is added before the logger, so any logged request is the signed one;
        // timeouts are 10 s for connect and write and 20 s for read.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(loggingInterceptor)
                .cookieJar(cookie)
                .build();

        // createSynchronous makes the returned Rx types execute the call on the subscribing
        // thread, so callers must pick a background scheduler themselves.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://api.example:7081/twohour/api/appnative/")
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .client(client)
                .build();

        service = retrofit.create(CommonService.class);
    }


    /**
     * Loading this nested class is deferred until getInstance is first called, which is what
     * delays building the client.
     */
    private static class InstanceHolder {
        private static final ApiManager instance = new ApiManager();

        static ApiManager getInstance(){
            return instance;
        }
    }

}
