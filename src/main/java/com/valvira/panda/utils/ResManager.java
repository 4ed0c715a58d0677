/*
 * Holds static resource handles and paths: the AssetManager, asset folder names under "resource/",
 * and the directory where the game is extracted. getAssetsFd and getExtDir read fields that init
 * sets. Until init runs, getAssetsFd throws and getExtDir returns null.
 */
package com.valvira.panda.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;
import android.view.View;

import java.io.File;
import java.io.IOException;

public class ResManager {

    static AssetManager assetManager;
    private static final String RES_HOME_PATH = "resource" + File.separator;
    private static final String ANIM_PATH = RES_HOME_PATH + "anim";
    private static final String IMAGE_PATH = RES_HOME_PATH + "image";
    private static final String SOUND_PATH = RES_HOME_PATH + "sound";
    private static final String MUSIC_PATH = RES_HOME_PATH + "music";
    private static String extDir;

    public static void init(Context context) {
        assetManager = context.getAssets();
        // extDir ends with a separator, so callers append names directly, as in extDir +
        // "index.html".
        extDir =   context.getFilesDir().getAbsolutePath()+File.separator + "panda" + File.separator ;

        Log.e("test_ext_path",extDir);
    }

    /**
     * Returns null when openFd throws, after printing the exception.
     */
    public static AssetFileDescriptor getAssetsFd(String fileName) {
        AssetFileDescriptor assetFileDescriptor = null;
        try {
            assetFileDescriptor = assetManager.openFd(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return assetFileDescriptor;
    }

    public static String getMusicFilePath(String soundName) {
        return MUSIC_PATH + File.separator + soundName;
    }

    public static String getSoundPath() {
        return SOUND_PATH;
    }

    public static String getExtDir() {
        return extDir;
    }

    /**
     * Returns immersive sticky full-screen flags on API 19 and above and 0 below;
     * GameUpdateCallback applies them to its dialog's decor view.
     */
    public static int getUiOption(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY : 0;
    }
}
