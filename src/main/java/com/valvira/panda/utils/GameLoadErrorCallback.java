/*
 * Reports a failed game-config request by posting GAME_LOAD_ERROR with the server-failure message
 * on the RxBus.
 */
package com.valvira.panda.utils;

import com.valvira.panda.BusEvent;
import com.valvira.panda.network.AsyncRespHandlerCallback;
import com.hwangjr.rxbus.RxBus;

final class GameLoadErrorCallback implements AsyncRespHandlerCallback {

    @Override
    public void call(String... args) {
        RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_SERVER_FAILED);
    }
}
