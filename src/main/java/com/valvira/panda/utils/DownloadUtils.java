/*
 * Fetches the game configuration and downloads client APKs. checkGameUpdate sends an async GET to
 * the GAME_CONFIG_URL manifest value. It hands the reply to GameUpdateCallback, or a failure to
 * GameLoadErrorCallback. downAPK queues an APK with the system DownloadManager into the app's
 * external Downloads folder, or starts the installer when that file already exists.
 * downloadingTask records each queued id with its name, so downApkIfNotDownloading can skip a name
 * that is already queued.
 */
package com.valvira.panda.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.valvira.panda.BusEvent;
import com.valvira.panda.MainApplication;
import com.valvira.panda.network.HttpUtil;
import com.hwangjr.rxbus.RxBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class DownloadUtils {
    /**
     * GameUpdateCallback compares the server md5 with this checksum. A match selects the game
     * packaged in assets, and the checksum is also the fallback when no md5 has been saved.
     */
    public static final String MD5 = "e01bc608a03aa037dc714abccf37f761";
    /**
     * Keys are DownloadManager ids and values are the appName passed to downAPK, not the final
     * file name, so duplicate checks match on the caller's name.
     */
    public static Map<Long, String> downloadingTask = new HashMap<>();

    public static void checkUpdate(Activity activity) {
    }

    public static void checkGameUpdate(Activity activity){
        new HttpUtil.Builder(ManifestMetaData.getString(activity, "GAME_CONFIG_URL")).build()
                .asyncGet(new GameUpdateCallback(activity), new GameLoadErrorCallback());
    }
    public static boolean downApkIfNotDownloading(String url,String fullName){
        // Matches on the raw name. Once a download queued under "" is recorded, later calls with
        // "" return false without downloading.
        if (!downloadingTask.containsValue(fullName)) {
            downAPK(url, fullName, MainApplication.getAppCtx(), true, false);
            return true;
        }
        return false;
    }
    public static void downAPK(String downloadUrl, String appName,
                               final Context context, boolean showToast, boolean isDownRc) {
        DownloadManager downloadManager = (DownloadManager) context
                .getSystemService(Context.DOWNLOAD_SERVICE);

        if (null != downloadManager) {
            try {
                downloadUrl = downloadUrl.trim();
                Uri uri = Uri.parse(downloadUrl);
                DownloadManager.Request request = new DownloadManager.Request(
                        uri);
                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI);
                if (isDownRc)
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);

                // get sdcard
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File dFile = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    if (null != dFile) {
                        String fileName = appName;
                        // Naming rules: a blank name becomes recommend.apk, "game" becomes
                        // game.apk, and any name already containing .apk is kept unchanged.
                        if (StringUtils.isBlank(appName))
                            fileName = "recommend.apk";
                        else if (!appName.contains(".apk"))
                            fileName = appName + ".apk";
                        File targetFile = new File(dFile, fileName);
                        // A file that is already downloaded is installed directly. EXIT_LOADING is
                        // posted in finally, so it goes out even if starting the installer throws.
                        if (targetFile.exists()) {
                            try {
                                CommonUtils.startInstaller(context, targetFile);
                            } finally {
                                RxBus.get().post(BusEvent.EXIT_LOADING, 1);
                            }
                        } else {
                            request.setDestinationUri(Uri.fromFile(targetFile));
                            long downId = downloadManager.enqueue(request);
                            downloadingTask.put(downId, appName);
                            if (showToast)
                                Toast.makeText(context, "开始下载...", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        if (showToast)
                            Toast.makeText(context, "检测不到SD卡存在，请确认", Toast.LENGTH_LONG).show();
                    }
                } else {
                    if (showToast)
                        Toast.makeText(context, "检测不到SD卡存在，请确认", Toast.LENGTH_LONG).show();
                }
            } catch (Exception e) {
                // Any failure ends here, such as a null URL at trim or an enqueue error, and it
                // only produces a toast when showToast is set.
                e.printStackTrace();
                if (showToast)
                    Toast.makeText(context, "下载失败请稍后再试", Toast.LENGTH_LONG).show();
            }
        }
    }

}
