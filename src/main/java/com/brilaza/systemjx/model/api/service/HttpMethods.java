/*
 * Builds one shared Retrofit CommonService over an OkHttp client that signs requests, keeps
 * cookies in MMKV-backed storage and carries a logging hook. The holder class creates the instance
 * on the first getCalls or resetBaseUrl call, and JVM class initialization runs that creation
 * once. resetBaseUrl moves only a new service into the shared instance, so callers that saved the
 * old CommonService keep the old client.
 */
package com.brilaza.systemjx.model.api.service;

import app.signing.SignInterceptor;

import logging.LogUtils;

import com.franmontiel.persistentcookiejar.PersistentCookieJar;
import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.tencent.mmkv.MMKV;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import retrofit2.converter.gson.GsonConverterFactory;

import cookie.MmkvCookieStorage;

import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class HttpMethods {
    private CommonService netInterface;

    public static CommonService getCalls() {
        return SingletonHolder.getInstance().netInterface;
    }

    /**
     * The base URL is a constant, so the new service targets the same host. Only the client,
     * cookie cache and interceptors are rebuilt.
     */
    public static void resetBaseUrl() {
        SingletonHolder.getInstance().netInterface = new HttpMethods().netInterface;
    }

    private HttpMethods() {
        LogUtils.log("HttpMethods constructor");
        PersistentCookieJar cookieJar = new PersistentCookieJar(new SetCookieCache(),
                new MmkvCookieStorage(MMKV.defaultMMKV()));
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(message -> {
            LogUtils.tag("okhttp").log(message);
        });
        // At level NONE the interceptor logs nothing. Raising the level turns on the okhttp-tagged
        // log lines.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .writeTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS)
                .addInterceptor(new SignInterceptor())
                .addInterceptor(logging)
                .cookieJar(cookieJar)
                .build();
        netInterface = new Retrofit.Builder()
                .baseUrl("https://gateway.example:8551/")
                .addCallAdapterFactory(RxJava3CallAdapterFactory.createSynchronous())
                .addConverterFactory(GsonConverterFactory.create())
                .client(okHttpClient)
                .build()
                .create(CommonService.class);
    }

    private static class SingletonHolder {
        private static final HttpMethods INSTANCE = new HttpMethods();

        static HttpMethods getInstance() {
            return INSTANCE;
        }
    }
}
