/*
 * Application entry point that keeps a static reference to itself. It sets up ResManager and the
 * channel name before any activity runs.
 */
package com.valvira.panda;

import android.content.Context;
import android.content.res.Configuration;

import androidx.multidex.MultiDexApplication;

import com.valvira.panda.jslayer.AppInfoUtils;
import com.valvira.panda.utils.ResManager;

public class MainApplication extends MultiDexApplication {
    private static MainApplication appCtx;
    @Override
    public void onCreate() {
        super.onCreate();
        // Set in onCreate, so getAppCtx returns null if called before the application is created.
        appCtx=this;
        ResManager.init(this);
        // The channel comes from the build flavor constant in BuildConfig.
        AppInfoUtils.setChannel(BuildConfig.CHANNEL_NAME);
    }

    public static MainApplication getAppCtx(){
        return appCtx;
    }

    @Override
    public void onTerminate() {
        // 程序终止的时候执行
        super.onTerminate();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // 配置改变时触发这个方法
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }
}
