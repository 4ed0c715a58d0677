package com.valvira.panda.utils;

import com.valvira.panda.network.AsyncRespHandlerCallback;
import com.hwangjr.rxbus.RxBus;

final class GameLoadErrorCallback implements AsyncRespHandlerCallback {

    @Override
    public void call(String... args) {
        RxBus.get().post("GAME_LOAD_ERROR", 5);
    }
}
