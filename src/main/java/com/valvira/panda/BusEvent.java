/*
 * Holds the string tags and integer codes passed over RxBus between the download, loading, web and
 * ad code. Subscribers pick events by these tags, so a changed value stops delivery silently.
 */
package com.valvira.panda;

public class BusEvent {
    // Download manager start
    public static final String DOWNLOAD_PROGRESS = "DOWNLOAD_PROGRESS";
    public static final String DOWNLOAD_STATUS="DOWNLOAD_STATUS";
    //下载或解压完成后请发送该事件以关闭LoadingActivity
    public static final String EXIT_LOADING="EXIT_LOADING";
    //请发送该事件以跳转游戏主页
    public static final String GAME_LOAD="GAME_LOAD";
    //游戏配置
    public static final String GAME_LOAD_CONFIG="GAME_LOAD_CONFIG";
    //游戏启动时出现错误
    public static final String GAME_LOAD_ERROR="GAME_LOAD_ERROR";
    //激励视频奖励回调
    public static final String AD_REWARD="AD_REWARD";
    //视频是否已下载
    public static final String AD_LOAD ="AD_LOAD";

    //登录回调
    public static final String LOGIN_CALLBACK="LOGIN_CALLBACK";

    //支付回调
    public static final String PAY_CALLBACK="PAY_CALLBACK";

    //解压失败
    public static final int MSG_UNZIP_FAILED=1;
    //写文件失败
    public static final int MSG_WRITE_FILE_FAILED=2;
    //下载失败
    public static final int MSG_DOWNLOAD_FAILED=3;
    /**
     * The MSG_ codes are sent with GAME_LOAD_ERROR, and LoadingActivity maps each code to a
     * message. A code it does not check leaves the dialog text as the layout sets it.
     */
    public static final int MSG_CONF_ERROR=4;
    public static final int MSG_SERVER_FAILED=5;
}
