package com.valvira.panda.utils;

import android.content.Context;
import android.content.Intent;

import com.yanzhenjie.permission.AndPermission;

import java.io.File;

public class CommonUtils {
    /**
     * Opens the APK with the system's package installer, through AndPermission's FileProvider, as
     * file:// uris are refused. The context may be a receiver's or the application's.
     */
    public static void startInstaller(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(AndPermission.getFileUri(context, file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }
}
