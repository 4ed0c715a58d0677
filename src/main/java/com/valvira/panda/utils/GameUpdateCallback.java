/*
 * Handles the game configuration reply on a background thread and decides how the game is loaded.
 * If nativeVersion is above 1, it returns the reply's apk URL, and onPost then asks the user to
 * update the client. Otherwise the reply's md5 picks one of three sources: the bundled asset game,
 * the copy already extracted in ResManager's directory, or a fresh download that is checksummed,
 * saved, unzipped and loaded. Results go out as RxBus events: DOWNLOAD_STATUS and
 * DOWNLOAD_PROGRESS while working, then GAME_LOAD with a file URL or GAME_LOAD_ERROR with a
 * message.
 */
package com.valvira.panda.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.view.WindowManager;

import com.valvira.panda.BusEvent;
import com.valvira.panda.network.AsyncRespHandlerCallback;
import com.valvira.panda.network.HttpUtil;
import com.valvira.panda.rx.RxAsync;
import com.valvira.panda.rx.RxAsyncCallback;
import com.valvira.panda.views.LoadingDialog;
import com.hwangjr.rxbus.RxBus;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

final class GameUpdateCallback implements AsyncRespHandlerCallback {

    /**
     * Used only in onPost, to build the update dialog and to finish the screen.
     */
    final Activity activity;

    GameUpdateCallback(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void call(String... resps) {
        RxAsync.run(new RxAsyncCallback<String>() {
            @Override
            public String doInBackground() {
                try {
                    // The reply is read from resps[0]. A missing nativeVersion, md5 or url key
                    // throws JSONException, which is reported as MSG_CONF_ERROR.
                    JSONObject json = new JSONObject(resps[0]);
                    if (json.getInt("nativeVersion") > 1) {
                        return JsonUtils.getString(json, "apk");
                    } else {
                        String oldMd5 = PrefsUtils.getGameMd5();
                        // When nothing has been saved yet, the bundled checksum stands in as the
                        // installed one, so a first run downloads only when the server md5 differs
                        // from it.
                        if (StringUtils.isBlank(oldMd5)) {
                            oldMd5 = DownloadUtils.MD5;
                        }
                        String newMd5 = json.getString("md5");
                        // The bundled checksum is checked first. A server md5 equal to both the
                        // saved and the bundled value loads the asset copy, not the extracted one.
                        if (DownloadUtils.MD5.equals(newMd5) || oldMd5.equals(newMd5)) {
                            if (DownloadUtils.MD5.equals(newMd5)) {
                                RxBus.get().post(BusEvent.GAME_LOAD, "file:///android_asset/game/index.html");
                            } else {
                                String gamePath = Uri.parse("file://" + ResManager.getExtDir() + "index.html").toString();
                                RxBus.get().post(BusEvent.GAME_LOAD, gamePath);
                            }
                        } else {
                            RxBus.get().post(BusEvent.DOWNLOAD_STATUS, "更新游戏内核中...");
                            String downUrl = json.getString("url");
                            String localPath = ResManager.getExtDir() + newMd5 + ".zip";
                            InputStream inputStream = null;
                            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                            try {
                                Request req = new Request.Builder().url(downUrl).build();
                                Response resp = HttpUtil.getClient().newCall(req).execute();
                                if (resp.isSuccessful()) {
                                    // The whole archive is held in memory because the checksum is
                                    // taken over all its bytes before anything is written.
                                    byte[] buffer = new byte[2048];
                                    inputStream = resp.body().byteStream();
                                    long total = resp.body().contentLength();
                                    long current = 0;
                                    int read;
                                    while ((read = inputStream.read(buffer)) != -1) {
                                        outputStream.write(buffer, 0, read);
                                        current = current + read;
                                        // contentLength is -1 when the server sends no length, and
                                        // then no progress is posted.
                                        if (total > 0)
                                            RxBus.get().post(BusEvent.DOWNLOAD_PROGRESS, (int) (current * 1.0f / total * 100));
                                    }
                                    byte[] zip = outputStream.toByteArray();
                                    // Renders the digest as 32 lowercase hex digits. %032x
                                    // restores leading zeros that BigInteger drops, so a digest
                                    // starting with 0x0a still gives 32 characters.
                                    String zipMd5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(zip)));
                                    if (!zipMd5.equalsIgnoreCase(newMd5)) {
                                        RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_DOWNLOAD_FAILED);
                                    } else if (FileUtils.writeFile(zip, localPath)) {
                                        RxBus.get().post(BusEvent.DOWNLOAD_STATUS, "解压内核中...");
                                        try {
                                            // Unzips over the directory's existing contents. The
                                            // md5 is saved only after index.html is found, so a
                                            // failed extraction keeps the old md5 and the next
                                            // check downloads again.
                                            FileUtils.unZipFolder(localPath, ResManager.getExtDir());
                                            if (new File(ResManager.getExtDir() + "index.html").exists()) {
                                                PrefsUtils.saveGameMd5(newMd5);
                                                String gamePath = Uri.parse("file://" + ResManager.getExtDir() + "index.html").toString();
                                                RxBus.get().post(BusEvent.GAME_LOAD, gamePath);
                                                File zipFile = new File(localPath);
                                                if (zipFile.exists())
                                                    zipFile.delete();
                                            } else {
                                                RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_UNZIP_FAILED);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_UNZIP_FAILED);
                                        }
                                    } else {
                                        RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_WRITE_FILE_FAILED);
                                    }
                                } else {
                                    // A non-success HTTP status closes the response and is
                                    // reported as a configuration error rather than a download
                                    // failure.
                                    resp.close();
                                    RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_CONF_ERROR);
                                }
                            } catch (Exception e) {
                                // Any other failure, including network errors, is reported as
                                // MSG_DOWNLOAD_FAILED.
                                RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_DOWNLOAD_FAILED);
                            } finally {
                                FileUtils.closeInputStream(inputStream);
                                FileUtils.closeOutputStream(outputStream);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    RxBus.get().post(BusEvent.GAME_LOAD_ERROR, BusEvent.MSG_CONF_ERROR);
                }
                // Every path except the nativeVersion check returns an empty string, so only a
                // returned apk URL leads onPost to show the dialog.
                return "";
            }

            @Override
            public void onPost(final String data) {
                if (!StringUtils.isBlank(data)) {
                    AlertDialog dlg = new AlertDialog.Builder(activity)
                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    activity.finish();
                                }
                            })
                            .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // An empty name makes downAPK save the file as recommend.apk.
                                    // The call is skipped while a download under "" is recorded.
                                    DownloadUtils.downApkIfNotDownloading(data, "");
                                    new LoadingDialog(activity).show();
                                }
                            }).create();
                    dlg.setTitle("需要更新客户端");
                    // The window is unfocusable while the dialog is shown and the immersive flags
                    // are applied, then made focusable again. This way, showing the dialog does
                    // not bring back the system bars hidden by getUiOption.
                    dlg.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    dlg.show();
                    dlg.getWindow().getDecorView().setSystemUiVisibility(ResManager.getUiOption());
                    dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                }
            }

            @Override
            public void onError() {

            }
        });
    }
}
