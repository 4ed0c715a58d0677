/*
 * Runs LoadingActivity's update flow against a MockWebServer, which answers in the order the app
 * asks: the config first, then the zipped core or the client APK. Each test checks which url
 * JsLayerActivity is handed, what the loading screen and error dialogs show, and what is left on
 * disk and in preferences. AppHost starts the screens, runs the main looper and carries out queued
 * downloads.
 */
package com.valvira.panda;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.valvira.panda.utils.DownloadUtils;
import com.valvira.panda.utils.PrefsUtils;
import com.valvira.panda.utils.ResManager;
import com.valvira.panda.views.LoadingDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class GameUpdateTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void pointAtServer() {
        // Makes download ids start at 1, which is how AppHost.doDownloads counts them.
        AppHost.bootDevice();
        // The app reads its config url from the GAME_CONFIG_URL manifest meta-data, so this points
        // it at this server's /config.json.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("GAME_CONFIG_URL", server.url("/config.json").toString());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopScreens() {
        AppHost.stopAll();
    }

    @Test
    public void newCoreIsDownloadedUnzippedAndThenOpenedFromItsSavedMd5() throws Exception {
        Buffer zip = zip("index.html", "<html>new core</html>");
        // The config advertises the md5 of the exact bytes served, so the download passes its
        // check.
        String md5 = zip.clone().md5().hex();
        // nativeVersion 1 leaves the client as it is, unlike the 2 that brings the client update
        // offer below.
        server.enqueue(config(1, md5));
        server.enqueue(new MockResponse().setBody(zip));
        LoadingActivity loading = launch();
        String gameUrl = "file://" + ResManager.getExtDir() + "index.html";
        assertEquals(gameUrl, AppHost.awaitStarted(JsLayerActivity.class).getStringExtra("INTENT_KEY_URL"));
        // The loading screen still shows the unzip status and a percentage when the game screen
        // starts.
        assertEquals("解压内核中...", AppHost.text(loading.getWindow().getDecorView(), R.id.status));
        assertTrue(AppHost.text(loading.getWindow().getDecorView(), R.id.progress_text).endsWith("%"));
        assertEquals(md5, PrefsUtils.getGameMd5());
        assertTrue(new File(ResManager.getExtDir(), "index.html").exists());
        assertFalse(new File(ResManager.getExtDir(), md5 + ".zip").exists());

        // On the second launch only the config is served, and it matches the saved md5.
        server.enqueue(config(1, md5));
        launch();
        assertEquals(gameUrl, AppHost.awaitStarted(JsLayerActivity.class).getStringExtra("INTENT_KEY_URL"));
        // Three requests in all (config, zip, config), so the core was not downloaded again.
        assertEquals(3, server.getRequestCount());
    }

    @Test
    public void bundledMd5OpensTheBundledPage() throws Exception {
        // The bundled core's md5 opens the page from the assets with no download.
        server.enqueue(config(1, DownloadUtils.MD5));
        launch();
        assertEquals("file:///android_asset/game/index.html", AppHost.awaitStarted(JsLayerActivity.class).getStringExtra("INTENT_KEY_URL"));
    }

    @Test
    public void newClientIsDownloadedAndHandedToTheInstaller() throws Exception {
        // nativeVersion 2 brings the client update offer instead of a core check.
        server.enqueue(config(2, "any"));
        server.enqueue(new MockResponse().setBody("apk"));
        LoadingActivity loading = launch();
        AlertDialog offer = AppHost.awaitDialog();
        assertEquals("需要更新客户端", shadowOf(offer).getTitle().toString());
        // Accepting the offer queues the APK download and shows LoadingDialog while the download
        // runs.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof LoadingDialog
                && ShadowDialog.getLatestDialog().isShowing()));

        // Fetches the queued APK and broadcasts completion, after which the loading screen closes
        // and the installer is opened.
        AppHost.doDownloads();
        assertTrue(AppHost.idleUntil(loading::isFinishing));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertEquals("content", installer.getData().getScheme());

        // With no installer on the device, a new download and then the APK already there still close the loading screen.
        shadowOf(app).checkActivities(true);
        // Deleting the APK makes the first round download it again; the second round finds it
        // already in place.
        new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "recommend.apk").delete();
        for (int i = 0; i < 2; i++) {
            server.enqueue(config(2, "any"));
            server.enqueue(new MockResponse().setBody("apk"));
            LoadingActivity again = launch();
            AppHost.awaitDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Waits for a queued download or for the screen to close, since an APK already in
            // place queues nothing.
            assertTrue(AppHost.idleUntil(() -> !DownloadUtils.downloadingTask.isEmpty() || again.isFinishing()));
            AppHost.doDownloads();
            assertTrue(AppHost.idleUntil(again::isFinishing));
        }
    }

    @Test
    public void failuresOpenTheErrorDialogAndRetryAsksAgain() throws Exception {
        // A 500 on the config brings the server-connection error.
        server.enqueue(new MockResponse().setResponseCode(500));
        launch();
        AlertDialog error = AppHost.awaitDialog();
        assertEquals("无法链接服务器", AppHost.text(error.getWindow().getDecorView(), R.id.text));
        server.enqueue(config(1, DownloadUtils.MD5));
        // The positive button retries: the config is requested again and this time opens the
        // bundled page.
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("file:///android_asset/game/index.html", AppHost.awaitStarted(JsLayerActivity.class).getStringExtra("INTENT_KEY_URL"));

        // A body that is not JSON brings the config parse error.
        server.enqueue(new MockResponse().setBody("not json"));
        launch();
        error = AppHost.awaitDialog();
        assertEquals("服务器配置解析失败", AppHost.text(error.getWindow().getDecorView(), R.id.text));
        error.dismiss();

        // A zip whose md5 matches but that has no index.html brings the unzip error.
        Buffer zip = zip("readme.txt", "no page");
        server.enqueue(config(1, zip.clone().md5().hex()));
        server.enqueue(new MockResponse().setBody(zip));
        launch();
        error = AppHost.awaitDialog();
        assertEquals("解压内核失败，请检查系统是否有足够的空间", AppHost.text(error.getWindow().getDecorView(), R.id.text));
        error.dismiss();

        // An md5 that differs from the served zip brings the download error, and nothing is
        // unpacked.
        server.enqueue(config(1, "0123456789abcdef0123456789abcdef"));
        server.enqueue(new MockResponse().setBody(zip("index.html", "<html>new core</html>")));
        launch();
        error = AppHost.awaitDialog();
        assertEquals("下载更新游戏内核失败，请检查是否有文件权限或足够的空间", AppHost.text(error.getWindow().getDecorView(), R.id.text));
        assertFalse(new File(ResManager.getExtDir(), "index.html").exists());
    }

    private LoadingActivity launch() throws Exception {
        return (LoadingActivity) AppHost.startActivity(new Intent(app, LoadingActivity.class));
    }

    private MockResponse config(int nativeVersion, String md5) throws Exception {
        // Config fields: client version, core md5, core zip url and APK url, with both urls on
        // this server.
        return new MockResponse().setBody(new JSONObject().put("nativeVersion", nativeVersion).put("md5", md5)
                .put("url", server.url("/game.zip").toString()).put("apk", server.url("/client.apk").toString()).toString());
    }

    private static Buffer zip(String name, String content) throws Exception {
        Buffer zip = new Buffer();
        try (ZipOutputStream out = new ZipOutputStream(zip.outputStream())) {
            out.putNextEntry(new ZipEntry(name));
            out.write(content.getBytes("UTF-8"));
        }
        return zip;
    }
}
