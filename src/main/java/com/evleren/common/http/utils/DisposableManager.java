/*
 * Process-wide registry that groups RxJava Disposables by an owner object, so they can be disposed
 * per owner, one by one, or all at once. The single instance is created lazily under the class
 * lock. Owners are matched by equals and hashCode as map keys. Each removal path disposes what it
 * removes unless it is already disposed.
 */
package com.evleren.common.http.utils;

import com.evleren.common.log.Logu;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class DisposableManager {

    private static DisposableManager INSTANCE;
    /**
     * Maps each owner to its disposables; a null owner makes ConcurrentHashMap throw
     * NullPointerException.
     */
    private ConcurrentHashMap<Object, List<Disposable>> disposableMapper;

    public synchronized static DisposableManager get() {
        if (INSTANCE == null) {
            INSTANCE = new DisposableManager();
        }
        return INSTANCE;
    }

    private DisposableManager() {
        disposableMapper = new ConcurrentHashMap<>();
    }

    public void add(Object object, Disposable disposable) {

        List<Disposable> disposableList = disposableMapper.get(object);
        if (disposableList == null) {
            disposableList = new ArrayList<>();
            disposableMapper.put(object, disposableList);
        }

        // The same disposable added twice for one owner is kept once, though it can still appear
        // under several owners.
        if (!disposableList.contains(disposable)) {
            disposableList.add(disposable);
            Logu.i("" + disposable);
        }
        Logu.i("" + disposableMapper);

    }

    /**
     * Drops the owner's entry and disposes each live disposable it held; an unknown owner leaves
     * everything as is.
     */
    public void remove(Object object) {
        List<Disposable> disposableList = disposableMapper.remove(object);
        if (disposableList != null) {
            for (Disposable disposable : disposableList) {
                if (!disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }

        Logu.i("" + disposableMapper);
    }

    /**
     * Removes the disposable from every owner's list and disposes it even if no list held it;
     * lists left empty stay in the map.
     */
    public void remove(Disposable disposable) {
        for (List<Disposable> disposableList : disposableMapper.values()) {
            if (disposableList.contains(disposable)) {
                disposableList.remove(disposable);
            }
        }
        Logu.i("" + disposable);

        if (!disposable.isDisposed()) {
            Logu.i("dispose");
            disposable.dispose();
        }

        Logu.i("" + disposableMapper);
    }

    /**
     * Disposes every registered disposable first, then empties the map, so later add calls start
     * fresh lists.
     */
    public void clear() {
        Iterator<List<Disposable>> iterator = disposableMapper.values().iterator();
        while (iterator.hasNext()) {
            List<Disposable> disposableList = iterator.next();
            if (disposableList != null) {
                for (Disposable disposable : disposableList) {
                    if (!disposable.isDisposed()) {
                        disposable.dispose();
                    }
                }
            }
        }
        disposableMapper.clear();

        Logu.i("" + disposableMapper);
    }

}
