package com.valvira.panda;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.yanzhenjie.permission.PermissionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The app's host on this machine, run by README's start command and not among the tests: Robolectric
 * plays the device. It starts MainApplication and the manifest's launcher activity, grants what the
 * app asks for as a user tapping "allow", taps 更新 when a new client is offered, does
 * DownloadManager's downloads, runs the main looper while the app talks to the game server
 * (stubs/game_server.py), and prints what the screens show. -Dlaunches=2 starts the app twice.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {
    static final long WAIT_MS = 20000;
    private static final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bootDevice();
        for (int i = Integer.getInteger("launches", 1); i > 0; i--) {
            run(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        }
    }

    private static void run(Intent launch) throws Exception {
        Activity loading = startActivity(launch);
        String shown = "";
        AlertDialog seen = null;
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            idle();
            View screen = loading.getWindow().getDecorView();
            String toast = ShadowToast.getTextOfLatestToast();
            String now = text(screen, R.id.status) + " " + text(screen, R.id.progress_text) + (toast == null ? "" : " " + toast);
            if (!now.equals(shown)) {
                System.out.println("loading screen: " + (shown = now));
            }
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            if (dialog != null && dialog != seen && dialog.isShowing()) {
                seen = dialog;
                System.out.println("dialog: " + shadowOf(dialog).getTitle() + " " + text(dialog.getWindow().getDecorView(), R.id.text));
                if (!"需要更新客户端".contentEquals(shadowOf(dialog).getTitle())) {
                    return;
                }
                System.out.println("tap: 更新");
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
            doDownloads();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("opens: " + next.getAction() + " " + next.getData() + " " + next.getType());
            } else if (next != null) {
                if (startActivity(next) instanceof JsLayerActivity) {
                    return;
                }
            } else if (loading.isFinishing()) {
                System.out.println("loading screen closed");
                return;
            }
        }
        System.out.println("nothing more within " + WAIT_MS / 1000 + " s");
    }

    /** What the device is before the app runs: storage mounted, and a download provider that numbers rows from 1. */
    static void bootDevice() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Application.DOWNLOAD_SERVICE);
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse("http://localhost/"))));
    }

    /**
     * Starts the activity that the intent names. AndPermission's activity asks for its permissions,
     * and they are granted as a user tapping "allow" would.
     */
    static Activity startActivity(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).create();
        started.add(controller);
        Activity activity = controller.get();
        if (activity instanceof JsLayerActivity) {
            System.out.println("game screen loads: " + shadowOf((WebView) activity.findViewById(R.id.wv)).getLastLoadedUrl());
        }
        controller.start().postCreate(null).resume().visible();
        if (activity instanceof PermissionActivity) {
            String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
            System.out.println("permissions asked: " + Arrays.toString(permissions) + " -> allowed");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
            int[] results = new int[permissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, permissions, results);
            // The system's permission dialog, which the user has just answered.
            shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return activity;
    }

    /** Destroys every activity that startActivity started, so none of them stays on RxBus. */
    static void stopAll() {
        for (ActivityController<? extends Activity> controller : started) {
            if (!controller.get().isDestroyed()) {
                controller.destroy();
            }
        }
        started.clear();
    }

    /** Fetches each download that the app queued to its destination, then broadcasts that it is complete. */
    static void doDownloads() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowDownloadManager dm = shadowOf((DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE));
        for (long id = 1; id < dm.getRequestCount() + 1; id++) {
            ShadowDownloadManager.ShadowRequest request = shadowOf(dm.getRequest(id));
            if (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            try (InputStream in = new URL(request.getUri().toString()).openStream()) {
                Files.copy(in, new File(request.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            System.out.println("downloaded: " + request.getUri());
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /** Runs the main looper until the condition holds (true) or WAIT_MS has passed (false). */
    static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + WAIT_MS;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            idle();
        }
        return false;
    }

    /** Runs the main looper until the app starts an activity, which must be of the given type. */
    static Intent awaitStarted(Class<? extends Activity> type) throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    /** Runs the main looper until a dialog shows. */
    static AlertDialog awaitDialog() throws InterruptedException {
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    static String text(View screen, int id) {
        TextView view = screen.findViewById(id);
        return view == null ? "" : view.getText().toString();
    }
}
