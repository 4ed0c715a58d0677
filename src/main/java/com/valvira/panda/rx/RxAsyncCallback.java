package com.valvira.panda.rx;

/**
 * doInBackground runs off the main thread; onPost gets its result, or onError is called when it
 * throws, both on the main thread.
 */
public interface RxAsyncCallback<T> {
    T doInBackground();

    void onPost(T data);

    void onError();
}
