/*
 * Hosts the game page in a WebView and relays Android lifecycle events and activity results into
 * its JavaScript. Callers start it through intentTo with the page URL. onCreate loads the page and
 * registers a JsLayerInterface on the bus. The JsLayerInterface is released in onDestroy, where
 * the WebView is also destroyed.
 */
package com.valvira.panda;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.valvira.panda.jslayer.InvokeJsFunctionWithData;
import com.valvira.panda.jslayer.InvokeJsOnBackPress;
import com.valvira.panda.jslayer.InvokeJsOnSystemState;
import com.valvira.panda.utils.ResManager;
import com.valvira.panda.utils.SoundManager;
import com.valvira.panda.views.NormalWebView;

public class JsLayerActivity extends AppCompatActivity {
    /**
     * Extra key for the page URL, written by intentTo and read in initView.
     */
    private final static  String INTENT_KEY_URL ="INTENT_KEY_URL";
    private InvokeJsOnSystemState sysJs;
    private NormalWebView webView;

    public static void intentTo(Context context,String url){
        Intent intent=new Intent(context,JsLayerActivity.class);
        intent.putExtra(INTENT_KEY_URL,url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_layer);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Order matters here: initView builds the WebView and JsLayerInterface that the lifecycle
        // methods and onActivityResult use later.
        initAd();
        initView();
        initSDK();
    }

    private void initAd(){

    }

    JsLayerInterface jsLayerInterface;

    private void initView(){
        webView=findViewById(R.id.wv);
        sysJs=new InvokeJsOnSystemState();
        jsLayerInterface =new JsLayerInterface(webView);

        // A launch without this extra gives a null URL.
        String url = getIntent().getStringExtra(INTENT_KEY_URL);
        webView.loadUrl(url);
        // Sounds are loaded into the SoundManager singleton here and released in onDestroy, so JS
        // playback calls work only in between.
        SoundManager.getInstance(this).loadSounds();
    }

    private void initSDK(){

    }

    /**
     * Returns an activity result to JS. The callback name comes from the result Intent under
     * KEY_METHOD_NAME, and the argument is "true" only for RESULT_OK. A result without an Intent
     * names no callback, so JS is not called.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e(getClass().getName(),""+resultCode);
        String cbResult="true";
        if (resultCode != RESULT_OK) {
            // For example, RESULT_CANCELED passes "false" to the callback.
            cbResult="false";
        }
        if (data == null) {
            return;
        }
        String cbName = data.getStringExtra(JsLayerInterface.KEY_METHOD_NAME);
        InvokeJsFunctionWithData callback = new InvokeJsFunctionWithData(cbName,cbResult);
        callback.invokeJs(webView);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back does not close the activity. The page's JS handles it and
        // can call exitApp to finish.
        new InvokeJsOnBackPress().invokeJs(webView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the system UI flags from ResManager on every resume, because the system can
        // reset them while the app is in the background.
        getWindow().getDecorView().setSystemUiVisibility(ResManager.getUiOption());
        if(webView!=null) {
            // JS is told of the state change before the WebView itself resumes. onPause uses the
            // same order.
            sysJs.onResume(webView);
            webView.onResume();
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters from the bus first, so no callback reaches the WebView after it is destroyed
        // below.
        jsLayerInterface.release();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if(webView!=null) {
            sysJs.onDestroy(webView);
            webView.destroy();
        }
        SoundManager.getInstance(this).onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(webView!=null) {
            sysJs.onPause(webView);
            webView.onPause();
        }
        // The keep-screen-on flag is only held while the activity is in front, and onResume adds
        // it again.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

}
