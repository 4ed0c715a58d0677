/*
 * Robolectric tests that call the game screen's JavaScript bridge object directly, as the page
 * would, and check what it does to the app. The effects checked are media player states, the
 * `javascript:` URLs loaded back into the WebView after RxBus events, WebView reloads, and
 * activity finishing or switching. Each test gets a fresh game activity and bridge from
 * `openGame`, and `stopScreens` tears all screens down afterwards so no activity carries into the
 * next test.
 */
package com.valvira.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.webkit.WebView;

import com.hwangjr.rxbus.RxBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JsLayerInterfaceTest {
    private Activity game;
    private JsLayerInterface client;

    @Before
    public void openGame() throws Exception {
        game = AppHost.startActivity(JsLayerActivityTest.gameIntent());
        // The bridge is the instance the activity registered on its WebView under the name
        // "client", read back through the WebView shadow, so calls here reach the same object the
        // page sees.
        client = (JsLayerInterface) shadowOf((WebView) game.findViewById(R.id.wv)).getJavascriptInterface("client");
    }

    @After
    public void stopScreens() {
        AppHost.stopAll();
    }

    @Test
    public void musicPlaysPausesAndStops() {
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so the test can get hold of the
        // player that `playMusic` builds internally.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // The shadow player needs media info for a data source before it accepts it; here every
        // source gets a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        client.playMusic("bgm.wav");
        // Exactly one player must exist, so `playMusic` creates it without a second, stray
        // instance.
        assertEquals(1, players.size());
        MediaPlayer music = players.get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(music).getState());
        assertTrue(music.isLooping());
        client.pauseMusic();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(music).getState());
        client.stopMusic();
        // END means the player was released, not just stopped.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(music).getState());
    }

    @Test
    public void busEventsAnswerTheCallbacksThatThePageNamed() throws Exception {
        // The callback name passed here is the one the later AD_REWARD post must be answered with.
        client.showVideoAd("{\"posId\":\"1\",\"event\":\"rewarded\"}", "onReward");
        RxBus.get().post(BusEvent.AD_REWARD, map("amount", "10"));
        // The answer arrives as a loaded URL after the bus post rather than during it, so the test
        // idles until it shows up before asserting.
        AppHost.idleUntil(() -> JsLayerActivityTest.lastJs(game).contains("onReward"));
        assertEquals("javascript:android.nativeCallback(\"onReward\", {\"amount\":\"10\"})", JsLayerActivityTest.lastJs(game));

        RxBus.get().post(BusEvent.AD_LOAD, 1);
        AppHost.idleUntil(() -> JsLayerActivityTest.lastJs(game).contains("android_cb_video_playing"));
        // AD_LOAD carries no callback of its own: it answers a fixed name with an empty argument,
        // leaving the trailing ", )".
        assertEquals("javascript:android.nativeCallback(\"android_cb_video_playing\", )", JsLayerActivityTest.lastJs(game));

        client.thirdLogin("{}", "onLogin");
        RxBus.get().post(BusEvent.LOGIN_CALLBACK, map("uid", "u1"));
        AppHost.idleUntil(() -> JsLayerActivityTest.lastJs(game).contains("onLogin"));
        assertEquals("javascript:android.nativeCallback(\"onLogin\", {\"uid\":\"u1\"})", JsLayerActivityTest.lastJs(game));

        client.pay("{}", "onPay");
        RxBus.get().post(BusEvent.PAY_CALLBACK, map("order", "o1"));
        // Two pay results are posted, and the wait is for the second one.
        RxBus.get().post(BusEvent.PAY_CALLBACK, map("state", "paid"));
        AppHost.idleUntil(() -> JsLayerActivityTest.lastJs(game).contains("paid"));
        String paid = JsLayerActivityTest.lastJs(game);
        // The answer to the second post must still hold the first post's order entry, so pay
        // payloads are combined, not replaced. Only `contains` is used because the key order of
        // the JSON is not fixed.
        assertTrue(paid, paid.startsWith("javascript:android.nativeCallback(\"onPay\", {") && paid.contains("\"order\":\"o1\""));
    }

    @Test
    public void reloadAndExitActOnTheGameScreen() {
        client.reload();
        assertEquals(1, shadowOf((WebView) game.findViewById(R.id.wv)).getReloadInvocations());
        client.exitApp();
        assertTrue(game.isFinishing());
    }

    @Test
    public void forceUpdateGoesBackToTheLoadingScreen() {
        client.forceUpdate();
        assertTrue(game.isFinishing());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * Builds a one-entry map to use as a bus payload.
     */
    private static HashMap<String, String> map(String key, String value) {
        HashMap<String, String> map = new HashMap<>();
        map.put(key, value);
        return map;
    }
}
