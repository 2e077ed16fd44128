/*
 * An RxJava Observer for network calls that can tie each subscription to a caller object and shows
 * a toast when a request fails; the start, next and completion callbacks do nothing here.
 */
package com.evleren.common.http.utils.subscribers;

import com.briteria.shop.utils.ToastUtils;
import com.evleren.common.app.TmApplication;
import com.evleren.common.http.utils.DisposableManager;
import com.evleren.common.log.Logu;
import com.evleren.common.utils.NetUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 网络请求监听
 */
public class SubscriberListener<T> implements Observer<T>, ISubscriberListener<T> {
    private Object mCallObject = null;

    public SubscriberListener() {
    }

    public SubscriberListener(Object call) {
        this.mCallObject = call;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // Only observers built with a call object register their Disposable with
        // DisposableManager, keyed by that object; the no-arg constructor skips this step.
        if (null != mCallObject) {
            DisposableManager.get().add(mCallObject, d);
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onError(Throwable e) {
        Logu.i(e.getMessage());
        // Without a connection, a fixed no-network toast is shown in place of the exception
        // message.
        if(!NetUtils.isNetworkConnected()) {
            ToastUtils.showLong(TmApplication.getInstance(), "没有网络，请检测网络连接");
        } else{
            ToastUtils.showLong(TmApplication.getInstance(), e.getMessage());
        }
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onNext(T t) {

    }
}
