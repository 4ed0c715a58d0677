/*
 * Work for RxAsync.runBackground, run on an io thread with no result.
 */
package com.valvira.panda.rx;

public interface RxAsyncBackgroundCallback {
    void doInBackground();
}
