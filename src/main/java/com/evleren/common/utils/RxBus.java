/*
 * Process-wide event bus built on RxJava PublishSubjects. register creates one subject per
 * listener and stores it in a two-level map keyed first by the subscriber's class name, then by
 * the listener. It then subscribes the listener on the given scheduler. post looks up a tag and
 * pushes the event into every subject under it. unregister removes map entries so later posts skip
 * them, while disposing the returned Disposable is what stops delivery.
 */
package com.evleren.common.utils;

import android.support.annotation.NonNull;

import com.evleren.common.log.Logu;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

import java.util.concurrent.ConcurrentHashMap;

public class RxBus {

  private static final String TAG = "TM_" + RxBus.class.getSimpleName();

  private static RxBus INSTANCE;

  public interface EventBusListener {
    void onEvent(Object tag, EventBean o);
  }

  /**
   * Maps tag to (listener to subject). Concurrent maps let register, unregister and post run from
   * different threads without outside locking.
   */
  private ConcurrentHashMap<Object, ConcurrentHashMap<EventBusListener, Subject<EventBean>>> subjectMapper =
      new ConcurrentHashMap<>();

  @SuppressWarnings("all")
  public static synchronized RxBus get() {
    if (INSTANCE == null) {
      INSTANCE = new RxBus();
    }
    return INSTANCE;
  }

  private RxBus() {
  }

  /**
   * 注册事件，在指定的 Scheduler 上回调
   *
   * @param subscriber 订阅者
   */
  public Disposable register(@NonNull final Object subscriber, @NonNull final EventBusListener listener,
                             Scheduler scheduler) {
    // The tag is the subscriber's class name, so all instances of one class share a bucket.
    // post(tag, ...) must use that same name to reach them.
    final String tag = subscriber.getClass().getName();
    Logu.i( tag + ",obj:" + subscriber);
    ConcurrentHashMap<EventBusListener, Subject<EventBean>> subjectList = subjectMapper.get(
        tag);
    if (subjectList == null) {
      subjectList = new ConcurrentHashMap<>();
      subjectMapper.put(tag, subjectList);
    }
    Subject<EventBean> newSubject = PublishSubject.create();
    // Registering the same listener again under a tag replaces its earlier subject, so posts reach
    // only the newest subject.
    subjectList.put(listener, newSubject);

    // observeOn moves delivery to the given scheduler, so onEvent runs there rather than on the
    // posting thread.
    Observable<EventBean> mObservable = newSubject.observeOn(scheduler);
    mObservable = mObservable.doOnDispose(new Action() {
      @Override
      public void run() throws Exception {
        Logu.i("doOnDispose");
      }
    });
    Disposable disposable = mObservable.subscribe(new Consumer<EventBean>() {
      @Override
      public void accept(EventBean event) throws Exception {
        listener.onEvent(tag, event);
      }
    });
    Logu.d(TAG, "[register]subjectMapper: " + subjectMapper);
    // Callers must keep this Disposable, because unregister only edits the map and does not
    // dispose it.
    return disposable;
  }

  /**
   * 解除注册
   *
   * @param subscriber 订阅者
   */
  public void unregister(@NonNull final Object subscriber, @NonNull final EventBusListener listener) {
    // With a listener, only that listener's entry under the subscriber's class is removed. With a
    // null listener, the whole class bucket is dropped. A missing bucket is ignored.
    final String tag = subscriber.getClass().getName();
    ConcurrentHashMap<EventBusListener, Subject<EventBean>> subjectList = subjectMapper.get(
        tag);
    Logu.i( "tag:" + tag + ",subjectList:" + subjectList + ",listener:" + listener);
    if (subjectList != null) {
      if (listener != null) {
        if (subjectList.containsKey(listener)) {
          subjectList.remove(listener);
        }
      } else {
        if (subjectMapper.containsKey(tag)) {
          subjectMapper.remove(tag);
        }
      }
    }
    Logu.d(TAG, "[unregister]subjectMapper: " + subjectMapper);
  }

  /**
   * Removes the listener from every class bucket, for callers that no longer hold the subscriber
   * object.
   */
  public void unregister(@NonNull final EventBusListener listener) {
    for (ConcurrentHashMap<EventBusListener, Subject<EventBean>> subjectList : subjectMapper.values()) {
      if (subjectList.containsKey(listener)) {
        subjectList.remove(listener);
      }
    }
    Logu.d(TAG, "[unregister]subjectMapper: " + subjectMapper);
  }

  /**
   * 发送事件
   *
   * @param content 事件内容
   */
  public void post(@NonNull EventBean content) {
    // Uses the event's runtime class name as the tag, so the event reaches only subscribers whose
    // class has that same name.
    String tag = content.getClass().getName();

    post(tag, content);
  }

  /**
   * 发送事件
   *
   * @param content 事件内容
   */
  public void post(@NonNull String tag, @NonNull EventBean content) {
    Logu.i( "tag:" + tag);
    ConcurrentHashMap<EventBusListener, Subject<EventBean>> subjectList = subjectMapper.get(
        tag);
    // Unknown tags are ignored. onNext runs on the caller's thread, and only the listener callback
    // moves to its scheduler.
    if (subjectList != null) {
      for (Subject<EventBean> subject : subjectList.values()) {
        subject.onNext(content);
      }
    }

    Logu.d(TAG, "[send]subjectMapper: " + subjectMapper);
  }
}
