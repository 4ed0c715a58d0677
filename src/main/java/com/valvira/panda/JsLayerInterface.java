/*
 * Exposes native functions to the game's JavaScript in a WebView and sends native results back to
 * JS on RxBus events. A JS call such as thirdLogin, pay or showVideoAd stores the JS callback name
 * it passes. A later bus event for login, payment or ad reward uses that name to call back into
 * the page. The constructor registers with the bus, and release() must be called when the WebView
 * goes away.
 */
package com.valvira.panda;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.webkit.WebView;

import com.valvira.panda.jslayer.InvokeJsFunctionWithData;
import com.valvira.panda.jslayer.JSInterface;
import com.valvira.panda.utils.JsonUtils;
import com.valvira.panda.utils.SoundManager;
import com.google.gson.Gson;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsLayerInterface extends JSInterface {
    private static final String LOG_TAG = "JsLayerInterface";
    private static final String TAG="birdgo_log_tag";
    /**
     * The callback names start empty and hold only the most recent name JS passed, so a callback
     * before any JS call uses an empty name.
     */
    private String loginCallbackName ="";
    private String payCallbackName="";
    /**
     * Payment results build up here across callbacks. A key from an earlier payment stays in what
     * is sent to JS until a later result overwrites it.
     */
    private HashMap<String,String> payCallbackData=new HashMap<>();

    public JsLayerInterface(final WebView webView) {
        super(webView);
        // Registering in the constructor means each instance stays on the bus until release() is
        // called.
        RxBus.get().register(this);
    }
    public void release() {
        RxBus.get().unregister(this);
    }


    private String adCallbackName="";
    /**
     * 显示视频广告
     * @param args 回调函数名
     */
    @android.webkit.JavascriptInterface
    public void showVideoAd(String params, String args){
        Log.d("lib_jslayer",params);
        // The name given here is the one onReward calls later.
        adCallbackName=args;

        try {
            JSONObject jsonObject = new JSONObject(params);
            String posId = jsonObject.getString("posId");
            String event = jsonObject.getString("event");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @android.webkit.JavascriptInterface
    public void thirdLogin(String params, String args) {
        loginCallbackName=args;
    }

    @android.webkit.JavascriptInterface
    public void pay(String params, String args){
        payCallbackName=args;
    }

    @android.webkit.JavascriptInterface
    public void exitApp(){
        // The WebView must have been created with an Activity context, or this cast throws.
        Activity activity =(Activity)webView.getContext();
        activity.finish();
    }

    @android.webkit.JavascriptInterface
    public void stat(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String eventId = JsonUtils.getString(jsonObject, "eventId");
            if (eventId != null) {
                String key = JsonUtils.getString(jsonObject, "key");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    @android.webkit.JavascriptInterface
    public void onEvent(String params) {
        try {
            JSONObject jsonObject = new JSONObject(params);
            String eventId = JsonUtils.getString(jsonObject, "eventId");
            if (eventId != null) {
                String key = JsonUtils.getString(jsonObject, "key");
                if (key == null) {
                    String map = JsonUtils.getString(jsonObject, "map");
                    Map<String, String> stringHashMap = null;
                    if (map != null) {
                        stringHashMap = new Gson().fromJson(map, HashMap.class);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @android.webkit.JavascriptInterface
    public void forceUpdate(){
        Activity activity =(Activity)webView.getContext();


        // The activity is finished and LoadingActivity is started from the application context.
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity context.
        Intent intent=new Intent(MainApplication.getAppCtx(),LoadingActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.finish();
        MainApplication.getAppCtx().startActivity(intent);
    }

    @android.webkit.JavascriptInterface
    public void reload(){
        Activity activity =(Activity)webView.getContext();
        // JavaScript interface methods run on a WebView background thread, and WebView methods
        // must be called on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.reload();
            }
        });
    }

    @android.webkit.JavascriptInterface
    public void playMusic(String res){
        SoundManager.getInstance(webView.getContext()).playMusic(res);
    }

    @android.webkit.JavascriptInterface
    public void stopMusic(){
        SoundManager.getInstance(webView.getContext()).stopMusic();
    }

    @android.webkit.JavascriptInterface
    public void pauseMusic(){
        SoundManager.getInstance(webView.getContext()).pauseMusic();
    }

    @android.webkit.JavascriptInterface
    public void playSound(String soundId){
        SoundManager.getInstance(webView.getContext()).playSound(soundId);
    }


    /**
     * Intent extra key that holds the JS callback name for results returned through
     * JsLayerActivity.onActivityResult.
     */
    public static final String KEY_METHOD_NAME = "METHOD_NAME";
    @Subscribe(
            tags = {
                    @Tag(BusEvent.AD_REWARD)
            },
            thread = EventThread.MAIN_THREAD)
    public void onReward(HashMap<String,String> map){
        // The reward map is sent to JS as a JSON object string under the name stored by
        // showVideoAd.
        InvokeJsFunctionWithData callback = new InvokeJsFunctionWithData(adCallbackName,new Gson().toJson(map));
        callback.invokeJs(webView);
    }

    /**
     * 激励视频是否已经下载
     */
    @Subscribe(
            tags = {
                    @Tag(BusEvent.AD_LOAD)
            })
    public void showAd(Integer ok){
        // Always calls the fixed JS function android_cb_video_playing with an empty argument. The
        // Integer value is not used.
        InvokeJsFunctionWithData callback = new InvokeJsFunctionWithData("android_cb_video_playing","");
        callback.invokeJs(webView);
    }

    /**
     * 用户登录回调(任意线程发送消息BUS即可回调到js)
     */
    @Subscribe(
            tags = {
                    @Tag(BusEvent.LOGIN_CALLBACK)
            }
    )
    public void onLoginCallback(HashMap<String,String> map){
        // No thread is set, so this runs on the bus's default thread. InvokeJsFunctionWithData
        // must therefore handle the switch to the WebView thread itself.
        InvokeJsFunctionWithData callback = new InvokeJsFunctionWithData(loginCallbackName,new Gson().toJson(map));
        callback.invokeJs(webView);
    }

    /**
     * 支付回调
     */
    @Subscribe(
            tags = {
                    @Tag(BusEvent.PAY_CALLBACK)
            }
    )
    public void onPayCallback(HashMap<String,String> map){
        // For example, if {a:1} and then {b:2} arrive, the second callback sends {a:1,b:2}.
        payCallbackData.putAll(map);
        InvokeJsFunctionWithData callback = new InvokeJsFunctionWithData(payCallbackName,new Gson().toJson(payCallbackData));
        callback.invokeJs(webView);
    }
}
