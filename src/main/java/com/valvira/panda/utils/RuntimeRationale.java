/*
 * Runs a runtime-permission request with AndPermission and, once permission is granted, starts the
 * game update check. requestPermission registers this object as the rationale, so the library
 * calls showRationale when it needs to explain. The rationale buttons resume or cancel the pending
 * request. An ordinary denial starts the request again. A permanent denial instead shows a dialog
 * that leads to the system settings screen.
 */
package com.valvira.panda.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.valvira.panda.R;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.Setting;

import java.util.List;

public class RuntimeRationale implements Rationale<List<String>> {


    @Override
    public void showRationale(final Context context, List<String> data, final RequestExecutor executor) {
        // Permission.transformText turns permission names into readable labels, which are joined
        // one per line into the rationale string.
        String message = context.getString(R.string.message_permission_rationale, TextUtils.join("\n", Permission.transformText(context, data)));
        // The dialog is not cancelable, so it closes only through a button, and the pending
        // request is always either executed or cancelled.
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(R.string.title_dialog_permission)
                .setMessage(message)
                .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.execute();
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        executor.cancel();
                    }
                })
                .show();
    }

    /**
     * Request permission.
     *
     * @param context     context.
     * @param permissions permissions will be applied for.
     */
    public void requestPermission(final Context context, String... permissions) {
        // Passing this object as the rationale routes the library's explanation step to
        // showRationale.
        AndPermission.with(context)
                .runtime()
                .permission(permissions)
                .rationale(this)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // The context must be an Activity here, or the cast throws
                        // ClassCastException once permissions are granted.
                        DownloadUtils.checkGameUpdate((Activity) context);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        // A permanent denial leads to the settings dialog. Any other denial asks
                        // again at once, so the prompt repeats until the user grants or
                        // permanently refuses.
                        if (AndPermission.hasAlwaysDeniedPermission(context, permissions)) {
                            showSettingDialog(context, permissions);
                        } else {
                            requestPermission(context, permissions.toArray(new String[0]));
                        }
                    }
                })
                .start();
    }

    /**
     * Display setting dialog.
     */
    public void showSettingDialog(final Context context, final List<String> permissions) {
        // Shown only after a permanent denial. The settings button opens the system settings
        // through setPermission, and cancel only closes the dialog.
        String message = context.getString(R.string.message_permission_always_failed,
                TextUtils.join("\n", Permission.transformText(context, permissions)));
        new AlertDialog.Builder(context, R.style.Theme_AppCompat_Light_Dialog_Alert)
                .setCancelable(false)
                .setTitle(R.string.title_dialog_permission)
                .setMessage(message)
                .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setPermission(context);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * Set permissions.
     */
    private void setPermission(final Context context) {
        // Opens the app's permission settings. onComeback is empty, so returning from settings
        // neither rechecks permissions nor starts the update check.
        AndPermission.with(context)
                .runtime()
                .setting()
                .onComeback(new Setting.Action() {
                    @Override
                    public void onAction() {

                    }
                })
                .start();
    }

}
