/*
 * Calls the Java side of the `client` bridge that the game screen registers on its WebView,
 * directly rather than from page script. openGame starts JsLayerActivity through AppHost and takes
 * the registered object from the shadow WebView; stopAll destroys the screen after each test.
 */
package com.valvira.panda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.valvira.panda.jslayer.JSInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class JSInterfaceTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private JSInterface client;

    @Before
    public void openGame() throws Exception {
        Activity game = AppHost.startActivity(JsLayerActivityTest.gameIntent());
        client = (JSInterface) shadowOf((WebView) game.findViewById(R.id.wv)).getJavascriptInterface("client");
    }

    @After
    public void stopScreens() {
        AppHost.stopAll();
    }

    @Test
    public void dataIsKeptRemovedAndCached() throws Exception {
        client.saveData("level", "7");
        // The test does not assume saveData finishes at once, so the looper runs until the value
        // reads back.
        AppHost.idleUntil(() -> "7".equals(client.getData("level")));
        assertEquals("7", client.getData("level"));
        client.removeData("level");
        // A removed key reads as an empty string, not null.
        assertEquals("", client.getData("level"));

        client.saveCache("score", "120");
        assertEquals("120", client.getCache("score"));
        assertEquals("", client.getCache("none"));
    }

    @Test
    public void getReqSendsThePageHeadersAndGivesTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"ok\":1}"));
        // The headers arrive as JSON text and are sent as request headers.
        assertEquals("{\"ok\":1}", client.getReq(server.url("/api").toString(), "{\"X-Token\":\"abc\"}"));
        assertEquals("abc", server.takeRequest().getHeader("X-Token"));

        String unreachable = server.url("/api").toString();
        // With the server down, getReq returns an empty string instead of throwing.
        server.shutdown();
        assertEquals("", client.getReq(unreachable, "{}"));
    }

    @Test
    public void deviceInfoDescribesTheApp() throws Exception {
        JSONObject info = new JSONObject(client.getDeviceInfo());
        assertEquals("1.0.1", info.getString("vname"));
        assertEquals("1", info.getString("vcode"));
        assertEquals(BuildConfig.CHANNEL_NAME, info.getString("channel"));
        // imei comes back empty on this test device.
        assertEquals("", info.getString("imei"));
    }
}
