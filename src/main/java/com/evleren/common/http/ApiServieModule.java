/*
 * Holds one shared Retrofit, built lazily from TmApplication's base url and OkHttp builder, with
 * Gson conversion and the RxJava2 call adapter. create makes service interfaces from it.
 * toSubscribeMain subscribes an observable on the io scheduler and delivers its results on the
 * Android main thread.
 */
package com.evleren.common.http;

import com.evleren.common.app.TmApplication;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Holds the app's Retrofit instance and runs the requests: off the main thread, results on it.
 */
public class ApiServieModule {

    /** 超时时间，单位秒 */
    public static final int CONNECT_TIME_OUT = 30;
    public static final int READ_TIME_OUT = 60;
    public static final int WRITE_TIME_OUT = 30;

    private static ApiServieModule instance;

    private Retrofit retrofit;

    private ApiServieModule() {
    }

    public synchronized static ApiServieModule getInstance() {
        if (instance == null) {
            instance = new ApiServieModule();
        }
        return instance;
    }

    /**
     * Built on first use, so TmApplication must have been created by then.
     */
    private synchronized Retrofit getRetrofit() {
        // Synchronized, so concurrent first calls build it only once. The base url and client are
        // read on the first call only; later changes to them are not picked up.
        if (retrofit == null) {
            TmApplication app = TmApplication.getInstance();
            retrofit = new Retrofit.Builder()
                    .baseUrl(app.getBaseUrl())
                    .client(app.getOkHttpBuild().build())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();
        }
        return retrofit;
    }

    /**
     * Each call makes a new service proxy from the same Retrofit.
     */
    public <T> T create(Class<T> service) {
        return getRetrofit().create(service);
    }

    /**
     * 请求在io线程执行，结果回到主线程
     */
    public <T> void toSubscribeMain(Observable<T> o, Observer<T> s) {
        // unsubscribeOn io keeps disposal, which can cancel the network call, off the main thread.
        o.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(s);
    }
}
