/*
 * Exposes a bridge object to page scripts under the name "client". It offers HTTP GET through
 * HttpUtil, persistent key-value storage through DbManager's DbCacheDao, an in-memory map that
 * lasts as long as this object, and a JSON summary of app and device details from AppInfoUtils.
 * Methods marked @JavascriptInterface are invoked on a WebView background thread, not the UI
 * thread.
 */
package com.valvira.panda.jslayer;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.valvira.panda.db.DbCache;
import com.valvira.panda.db.DbManager;
import com.valvira.panda.network.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class JSInterface {

    /**
     * Memory-only store that is lost whenever this bridge object is recreated, unlike saveData.
     */
    private Map<String, String> cache = new HashMap();

    protected WebView webView;

    public JSInterface(WebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(this, "client");
    }

    @JavascriptInterface
    public String getReq(String url, String headersJson) {
        return getHttp(url, headersJson).syncGet();
    }

    @JavascriptInterface
    public String getData(String key) {
        DbManager dbManager = DbManager.get(webView.getContext());
        DbCache cache = dbManager.getCacheDao().get(key);
        // A missing key yields "" rather than null, so the script always gets a string.
        if (cache == null) return "";
        return cache.getContent();
    }

    @JavascriptInterface
    public void saveData(String key, String value) {
        DbManager dbManager = DbManager.get(webView.getContext());
        // The write is queued in the background, so a getData issued right after may not see the
        // new value yet.
        dbManager.getCacheDao().save(new DbCache(key, value));
    }

    @JavascriptInterface
    public void removeData(String key){
        DbManager dbManager = DbManager.get(webView.getContext());
        dbManager.getCacheDao().remove(key);
    }

    @JavascriptInterface
    public void saveCache(String key, String value){
        cache.put(key, value);
    }

    @JavascriptInterface
    public String getCache(String key){
        String rs = cache.get(key);

        // Uses the same "" convention as getData for a missing key.
        if(rs == null){
            rs = "";
        }

        return rs;
    }

    @JavascriptInterface
    public String getDeviceInfo(){
        Map map = new HashMap<String,String>();
        map.put("vname", AppInfoUtils.getVersionName(webView.getContext()));
        // The version code is sent as a decimal string so every map value is a string.
        map.put("vcode", AppInfoUtils.getVersionCode(webView.getContext()) + "" );
        map.put("channel", AppInfoUtils.getChannel());
        map.put("imei", AppInfoUtils.getImei(webView.getContext()));
        // Produces a flat JSON object with keys vname, vcode, channel and imei in HashMap order,
        // e.g. {"vname":"1.0","vcode":"1","channel":"none","imei":""}.
        return new Gson().toJson(map);
    }

    private HttpUtil getHttp(String url, String headersJson) {
        return getHttpBuilder(url, headersJson).build();
    }

    private HttpUtil.Builder getHttpBuilder(String url, String headersJson) {

        Type type = new TypeToken<HashMap<String, String>>() {
        }.getType();
        // headersJson must be a flat JSON object of string values, e.g. {"Accept":"text/html"};
        // Gson gives null headers for null or empty input.
        HashMap<String, String> headers = new Gson().fromJson(headersJson, type);
        return new HttpUtil.Builder(url).setHeaders(headers);
    }

}
