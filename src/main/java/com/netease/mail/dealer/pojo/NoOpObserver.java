/*
 * RxJava Observer whose four callbacks do nothing. Because onError exists and is empty, a failure
 * delivered here is swallowed instead of reaching RxJava's global error handler. The Disposable is
 * dropped, so the subscription cannot be cancelled through this observer.
 */
package com.netease.mail.dealer.pojo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Subscribes and ignores every event, errors included.
 */
public class NoOpObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onError(Throwable e) {
    }

    @Override
    public void onComplete() {
    }
}
