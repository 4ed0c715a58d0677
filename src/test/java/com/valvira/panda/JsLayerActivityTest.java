/*
 * Checks how JsLayerActivity talks to its page. It loads the INTENT_KEY_URL extra into the
 * WebView, then reports lifecycle changes, the back key and activity results by loading
 * javascript: urls that call android.nativeCallback. Each step is observed through lastJs, the
 * last url the shadow WebView was told to load, so every assertion must come right after the call
 * it checks. JSInterfaceTest uses gameIntent too.
 */
package com.valvira.panda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class JsLayerActivityTest {
    static final String GAME_URL = "file:///android_asset/game/index.html";

    @After
    public void stopScreens() {
        AppHost.stopAll();
    }

    static Intent gameIntent() {
        return new Intent(RuntimeEnvironment.getApplication(), JsLayerActivity.class).putExtra("INTENT_KEY_URL", GAME_URL);
    }

    static String lastJs(Activity game) {
        return shadowOf((WebView) game.findViewById(R.id.wv)).getLastLoadedUrl();
    }

    @Test
    public void gamePageLoadsAndHearsLifecycleBackKeyAndResults() {
        // The activity is only created here, so the page url can be read before resume replaces it
        // with a callback.
        ActivityController<JsLayerActivity> controller = Robolectric.buildActivity(JsLayerActivity.class, gameIntent()).create();
        JsLayerActivity game = controller.get();
        WebView webView = game.findViewById(R.id.wv);
        assertEquals(GAME_URL, lastJs(game));
        assertEquals(true, webView.getSettings().getJavaScriptEnabled());

        controller.start().resume();
        assertEquals("javascript:android.nativeCallback(\"systemStateChange\", 'onResume')", lastJs(game));
        controller.pause();
        assertEquals("javascript:android.nativeCallback(\"systemStateChange\", 'onPause')", lastJs(game));
        game.onBackPressed();
        assertEquals("javascript:android.nativeCallback(\"press_Key_Back\", true)", lastJs(game));

        // KEY_METHOD_NAME in the result names the page callback to call.
        Intent result = new Intent().putExtra(JsLayerInterface.KEY_METHOD_NAME, "onPaid");
        // RESULT_OK reports true and RESULT_CANCELED reports false.
        game.onActivityResult(1, Activity.RESULT_OK, result);
        assertEquals("javascript:android.nativeCallback(\"onPaid\", true)", lastJs(game));
        game.onActivityResult(1, Activity.RESULT_CANCELED, result);
        assertEquals("javascript:android.nativeCallback(\"onPaid\", false)", lastJs(game));
        // With no data, the last loaded url stays the onPaid false call.
        game.onActivityResult(2, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:android.nativeCallback(\"onPaid\", false)", lastJs(game));

        // Destroy is the last state reported.
        controller.stop().destroy();
        assertEquals("javascript:android.nativeCallback(\"systemStateChange\", 'onDestroy')", lastJs(game));
    }
}
