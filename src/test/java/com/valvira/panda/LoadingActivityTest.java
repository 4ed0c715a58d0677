/*
 * Robolectric tests of the launcher's loading screen and its storage-permission flow. The
 * permission request runs in the library's separate PermissionActivity. The tests catch its start
 * intent and drive it to cover the granted, denied and rationale paths, checking the dialogs that
 * result. The first test also waits for a server id to reach the database cache and checks the
 * database file name. `stopScreens` stops every started screen after each test.
 */
package com.valvira.panda;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.valvira.panda.db.DatabaseHelper;
import com.valvira.panda.db.DbCache;
import com.valvira.panda.db.DbManager;
import com.yanzhenjie.permission.PermissionActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void stopScreens() {
        AppHost.stopAll();
    }

    @Test
    public void launcherShowsLoadingAndAsksPermissions() throws Exception {
        // Resolving the package's launch intent checks the manifest too: the launcher entry must
        // be LoadingActivity.
        Activity loading = AppHost.startActivity(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        assertTrue(loading instanceof LoadingActivity);
        ImageView anim = loading.findViewById(R.id.anim);
        assertTrue(((AnimationDrawable) anim.getDrawable()).isRunning());
        assertEquals("加载中...", AppHost.text(loading.getWindow().getDecorView(), R.id.status));
        // LoadingActivity only starts PermissionActivity; starting it from the caught intent makes
        // it issue the request, which its shadow records.
        Intent ask = AppHost.awaitStarted(PermissionActivity.class);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(AppHost.startActivity(ask)).getLastRequestedPermission().requestedPermissions);
        // The cache entry is written some time after start, so the test idles until the serverId
        // row holds the expected value.
        assertTrue(AppHost.idleUntil(() -> {
            DbCache serverId = DbManager.get(app).getCacheDao().get("serverId");
            return serverId != null && "YOUR_SERVER_ID".equals(serverId.getContent());
        }));
        assertTrue(DatabaseHelper.getHelper(app).getReadableDatabase().getPath().endsWith("/databases/jslayer.db"));
    }

    @Test
    public void deniedPermissionOpensTheSettingDialog() throws Exception {
        AppHost.startActivity(new Intent(app, LoadingActivity.class));
        // Building the PermissionActivity through setup runs it to resumed, which makes it ask;
        // the test then feeds back a denial for that request code.
        Activity permissions = Robolectric.buildActivity(PermissionActivity.class, AppHost.awaitStarted(PermissionActivity.class)).setup().get();
        permissions.onRequestPermissionsResult(shadowOf(permissions).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = AppHost.awaitDialog();
        assertEquals("权限申请", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("以下权限已被拒绝"));
    }

    @Test
    public void rationaleComesBeforeTheRequest() throws Exception {
        // The rationale flag must be set before the screen starts, so the explanation dialog comes
        // up first instead of an immediate request.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        AppHost.startActivity(new Intent(app, LoadingActivity.class));
        AlertDialog dialog = AppHost.awaitDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("游戏需要以下权限才能运行"));
        // Pressing the positive button is what goes on to start the actual request.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.awaitStarted(PermissionActivity.class);
    }
}
