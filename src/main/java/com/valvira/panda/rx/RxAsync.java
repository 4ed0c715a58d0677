/*
 * Moves work onto RxJava's io scheduler. runBackground runs it with no result and no callback; run
 * computes a value there and hands it, or the failure, to the callback on Android's main thread.
 */
package com.valvira.panda.rx;

import java.util.concurrent.Callable;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class RxAsync {

    public static void runBackground(final RxAsyncBackgroundCallback callback) {
        Schedulers.io().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                callback.doInBackground();
            }
        });
    }

    public static <T> void run(final RxAsyncCallback<T> callback) {
        Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() {
                // fromCallable treats a null result as an error, so onError runs instead of
                // onPost.
                return callback.doInBackground();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<T>() {
                    @Override
                    public void accept(T data) {
                        callback.onPost(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        throwable.printStackTrace();
                        // The throwable is printed first because onError takes no arguments.
                        callback.onError();
                    }
                });
    }
}
