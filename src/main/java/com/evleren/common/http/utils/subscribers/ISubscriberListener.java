/*
 * Generic callback contract for a stream's start, next item, error and completion events.
 */
package com.evleren.common.http.utils.subscribers;

public interface ISubscriberListener<T> {
    void onStart();

    void onError(Throwable e);

    void onComplete();

    void onNext(T t);
}
