/*
 * Full-screen splash shown while the game is checked and downloaded. It asks for storage and
 * phone-state permissions, then waits on RxBus. Progress and status events update its text.
 * GAME_LOAD opens JsLayerActivity with a URL and closes this screen. GAME_LOAD_ERROR shows a retry
 * dialog, and EXIT_LOADING closes the screen. Back and Home are consumed so the user cannot leave
 * mid-load.
 */
package com.valvira.panda;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valvira.panda.db.DbCache;
import com.valvira.panda.db.DbManager;
import com.valvira.panda.utils.DownloadUtils;
import com.valvira.panda.utils.ResManager;
import com.valvira.panda.utils.RuntimeRationale;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

public class LoadingActivity extends AppCompatActivity {
    private TextView tvProgress;
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContentView so the first frame already uses the immersive UI flags from
        // ResManager.
        getWindow().getDecorView().setSystemUiVisibility(ResManager.getUiOption());
        setContentView(R.layout.activity_loading);
        initView();
        initServerId();

        // Registered before the permission request, so events sent as soon as permission work
        // begins still reach this activity.
        RxBus.get().register(this);
        RuntimeRationale rationale = new RuntimeRationale();
        List<String> list = new ArrayList<>();
        list.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Phone-state permission is only requested on versions before Android 10.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            list.add(Manifest.permission.READ_PHONE_STATE);
        }
        rationale.requestPermission(this, list.toArray(new String[0]));
    }

    private void initView() {
        tvProgress = findViewById(R.id.progress_text);
        tvStatus = findViewById(R.id.status);
    }

    private void initServerId(){
        DbManager dbManager=DbManager.get(this);
        // Stores the serverId entry in the local cache on every start, overwriting what was saved
        // before.
        dbManager.getCacheDao().save(new DbCache("serverId", "YOUR_SERVER_ID"));
    }


    AnimationDrawable animationDrawable;
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ImageView anim = findViewById(R.id.anim);
        anim.setImageResource(R.drawable.anim_loading);
        // This cast depends on anim_loading being a frame-animation drawable.
        animationDrawable = (AnimationDrawable) anim.getDrawable();
        animationDrawable.start();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so Back does nothing here.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Subscribe(
            tags = {
                    @Tag(BusEvent.GAME_LOAD)
            },
            thread = EventThread.MAIN_THREAD)
    public void loadUrl(String url) {
        JsLayerActivity.intentTo(LoadingActivity.this, url);
        // The fade is applied right after startActivity and before finish, so it covers the switch
        // to the game screen.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    @Subscribe(
            tags = {
                    @Tag(BusEvent.GAME_LOAD_ERROR)
            },
            thread = EventThread.MAIN_THREAD)
    public void gameLoadError(Integer msgType) {
        createErrorDialog(msgType);
    }

    @Subscribe(
            tags = {
                    @Tag(BusEvent.DOWNLOAD_PROGRESS)
            },
            thread = EventThread.MAIN_THREAD)
    public void onProgress(Integer progress) {
        // For example, 42 is shown as "42%".
        tvProgress.setText(progress + "%");
    }

    @Subscribe(
            tags = {
                    @Tag(BusEvent.DOWNLOAD_STATUS)
            },
            thread = EventThread.MAIN_THREAD)
    public void onStatus(String status) {
        tvStatus.setText(status);
    }


    @Subscribe(
            tags = {
                    @Tag(BusEvent.EXIT_LOADING)
            },
            thread = EventThread.MAIN_THREAD)
    public void exit(Integer res){
        finish();
    }

    private void createErrorDialog(int errorType) {
        View inflate = LayoutInflater.from(this).inflate(R.layout.tips, null, false);
        TextView text = inflate.findViewById(R.id.text);
        if (errorType == BusEvent.MSG_UNZIP_FAILED) {
            text.setText("解压内核失败，请检查系统是否有足够的空间");
        } else if (errorType == BusEvent.MSG_DOWNLOAD_FAILED) {
            text.setText("下载更新游戏内核失败，请检查是否有文件权限或足够的空间");
        } else if (errorType == BusEvent.MSG_WRITE_FILE_FAILED) {
            text.setText("下载更新游戏内核失败，请检查系统是否有足够的空间");
        } else if (errorType == BusEvent.MSG_CONF_ERROR) {
            text.setText("服务器配置解析失败");
        } else if (errorType == BusEvent.MSG_SERVER_FAILED) {
            text.setText("无法链接服务器");
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle("游戏初始化失败");
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Retry runs the update check again. The dialog's button closes the dialog, but
                // this activity stays open to show new progress.
                DownloadUtils.checkGameUpdate(LoadingActivity.this);
            }
        });
        builder.setView(inflate);
        final AlertDialog dialog = builder.create();
        // The window is made non-focusable while it is shown, so the immersive flags below can be
        // set without the system bars appearing. The flag is then cleared so the buttons can take
        // input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        dialog.show();
        dialog.getWindow().getDecorView().setSystemUiVisibility(ResManager.getUiOption());
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // animationDrawable is assigned in onPostCreate.
        animationDrawable.stop();
        // Unregistering ends bus delivery, so no event reaches a destroyed activity.
        RxBus.get().unregister(this);
    }

}
