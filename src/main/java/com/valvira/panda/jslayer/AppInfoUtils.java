/*
 * Supplies the app and device details that JSInterface.getDeviceInfo sends to the page, caching
 * each in a static field after the first read. Version name and code come from the package
 * manager, and the channel is whatever setChannel last stored. The device id is first looked up in
 * the DbCache table under key "imei", then read from TelephonyManager if absent, and then
 * persisted there.
 */
package com.valvira.panda.jslayer;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import com.valvira.panda.db.DbCache;
import com.valvira.panda.db.DbCacheDao;
import com.valvira.panda.db.DbManager;

public class AppInfoUtils {

    /**
     * A value of 0 means the code has not been read yet, so getVersionCode repeats the lookup on
     * each call while it stays 0.
     */
    private static int versionCode;
    private static String versionName = "";
    private static String channel = "none";
    private static String imei;

    public static String getVersionName(final Context context) {
        try {
            // On any exception, such as getPackInfo returning null, the cached value is returned
            // unchanged, starting as "".
            if(versionName == null || versionName.isEmpty()) {
                PackageInfo packInfo = AppInfoUtils.getPackInfo(context
                        .getApplicationContext());
                versionName = packInfo.versionName;
            }
            return versionName;
        } catch (Exception e) {
            return versionName;
        }
    }

    public static int getVersionCode(final Context context) {
        try {
            if(versionCode == 0) {
                PackageInfo packInfo = AppInfoUtils.getPackInfo(context
                        .getApplicationContext());
                versionCode = packInfo.versionCode;
            }
            return versionCode;
        } catch (Exception e) {
            return versionCode;
        }
    }

    public static PackageInfo getPackInfo(final Context context) {
        PackageManager manager = context.getPackageManager();
        PackageInfo info = null;
        try {
            // Flags 0 requests only the basic package fields; a missing package is logged and null
            // is returned.
            info = manager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return info;
    }

    public static String getImei(Context context) {
        if (imei != null){
            return imei;
        }

        // The stored-id lookup runs on the calling thread, while the save further down is queued
        // in the background.
        DbCacheDao dao = DbManager.get(context).getCacheDao();
        DbCache cache = dao.get("imei");

        try {
            if (cache != null){
                imei = cache.getContent();
            } else {
                TelephonyManager tManager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                imei = tManager.getDeviceId();
            }
        } catch (Exception e){
            e.printStackTrace();
        }

        // A null or "0" id is turned into "", and that is also the value saved below.
        if(imei == null || imei.equals("0")){
            imei="";
        }

        // Writes only when nothing was stored, so the first value obtained, even "", is reused on
        // later process starts.
        if (cache == null){
            dao.save(new DbCache("imei",imei));
        }

        return imei;
    }

    public static String getChannel() {
        return channel;
    }

    public static void setChannel(String channel) {
        AppInfoUtils.channel = channel;
    }
}
