/*
 * Lazily builds one Retrofit instance with Gson conversion, a 5-second connect timeout and a
 * 10-second read timeout, and hands out service proxies from it through create. The instance is
 * built on the first getInstance call through a holder class, which reads SdkConfig's baseUrl at
 * that moment. Later changes to baseUrl do not affect it.
 */
package com.obsalio.net.retrofit;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import com.obsalio.config.SdkConfig;

/**
 * HTTP 请求工具类 Retrofit 单例
 */
public class RetrofitManager {

    private Retrofit mRetrofit;

    //默认请求超时时间
    private static final int DEFAULT_TIME_OUT = 5;
    private static final int DEFAULT_READ_TIME_OUT = 10;

    private RetrofitManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS);//设置 请求的超时时间
        builder.readTimeout(DEFAULT_READ_TIME_OUT, TimeUnit.SECONDS);//设置 读取超时时间
        Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                .client(builder.build())
                .addConverterFactory(GsonConverterFactory.create());
        // Retrofit rejects a base URL whose path does not end in '/', so a bad config fails here,
        // on the first getInstance.
        mRetrofit = retrofitBuilder.baseUrl(SdkConfig.getInstance().baseUrl).build();
    }
    public <T> T create(Class<T> reqServer){
        return mRetrofit.create(reqServer);
    }

    /**
     * The JVM initialises this class only once and without races, on the first access from
     * getInstance.
     */
    private static final class InstanceHolder {
         private static final RetrofitManager instance = new RetrofitManager();
    }

    public static RetrofitManager getInstance() {
        return InstanceHolder.instance;
    }


}
