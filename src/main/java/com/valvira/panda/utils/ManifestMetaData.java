/*
 * Reads values from the application's manifest meta-data by key. The typed getters cast or
 * stringify the raw value that readKey returns.
 */
package com.valvira.panda.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

// 这个工具类用来获取Manifest.xml中Application节点下所指定的meta-data数据
public class ManifestMetaData {
    // 内部私有的方法，用于获取指定Key的数据。
    private static Object readKey(Context context, String key) {
        // Stays as the string "null" when the package lookup fails, so getString returns "null" in
        // that case.
        Object object = "null";
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            object = applicationInfo.metaData.get(key);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return object;
    }

    public static int getInt(Context context, String key) {
        return (Integer) ManifestMetaData.readKey(context, key);
    }

    public static String getString(Context context, String key) {
        // Concatenation turns any value into text. A key absent from metaData gives null, which
        // also becomes the string "null".
        return ManifestMetaData.readKey(context, key) + "";
    }

    public static Boolean getBoolean(Context context, String key) {
        return (Boolean) ManifestMetaData.readKey(context, key);
    }

    public static Object get(Context context, String key) {
        return ManifestMetaData.readKey(context, key);
    }
}
