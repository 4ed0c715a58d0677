/*
 * Receives the outcome of asyncGet as one string: the body or a failure reason.
 */
package com.valvira.panda.network;

public interface AsyncRespHandlerCallback {
    void call(String... args);
}
