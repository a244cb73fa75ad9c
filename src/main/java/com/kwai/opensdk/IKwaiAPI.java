package com.kwai.opensdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwai.opensdk.certification.AddictionInfo;
import com.kwai.opensdk.certification.CertificationCallback;
import com.kwai.opensdk.certification.antiaddiction.GamingStatusListener;
import com.kwai.opensdk.common.BaseRequest;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.pay.IPayListener;
import com.kwai.opensdk.pay.PayParams;

/**
 * Entry point for login, bind, pay, live and anti-addiction calls. KwaiAPIFactory.createKwaiAPI()
 * returns one only after KwaiAPIFactory.init has set the application context, and throws
 * IllegalStateException before that. The listener registration methods are documented to be called
 * at program start, and the login, bind, pay and live methods return void. refreshWatchLive
 * accepts any Context, while the methods that start a flow take an Activity.
 */
public interface IKwaiAPI {

    /**
     * 登录接口
     *
     * @param activity 上下文
     */
    void login(Activity activity);

    /**
     * 包含所有类型的登录方式
     *
     * @param activity
     * @param type
     */
    void login(Activity activity, KwaiLoginType type);

    /**
     * 绑定账号
     */
    void bind(Activity activity);

    /**
     * 以指定方式绑定账号
     *
     * @param activity
     */
    void bind(Activity activity, KwaiLoginType kwaiLoginType);

    /**
     * 切换账户
     *
     * @param activity
     */
    void switchLogin(Activity activity);

    /**
     * 切换账户，跳转到指定登录方式
     *
     * @param activity
     * @param type
     */
    void switchLogin(Activity activity, KwaiLoginType type);

    /**
     * 登出
     */
    void logoff();

    /**
     * 刷新token
     *
     * @param activity
     */
    void refreshToken(Activity activity);


    /**
     * Takes the same KwaiLoginType parameter as login(Activity, KwaiLoginType) and
     * switchLogin(Activity, KwaiLoginType).
     */
    void requestNewAuthorize(Activity activity, KwaiLoginType type);

    /**
     * 发起直播授权请求
     *
     * @param activity
     */
    void requestLive(Activity activity, String gameId, String gameToken);

    /**
     * 进入用户中心主页
     *
     * @param activity
     */
    void showUserCenter(Activity activity);

    /**
     * 发起支付
     *
     * @param activity 上下文
     * @param params   支付参数
     */
    void pay(Activity activity, PayParams params);

    /**
     * 监听登录回调接口. 在程序启动处调用
     *
     * @param listener 登录回调代理
     */
    void registerLoginListener(ILoginListener listener);

    /**
     * 取消监听登录回调接口
     *
     * @param listener 登录回调代理
     */
    void unRegisterLoginListener(ILoginListener listener);

    /**
     * 绑定回调接口. 在程序启动处调用
     *
     * @param bindListener 绑定回调代理
     */
    void registerBindListener(IBindListener bindListener);

    /**
     * 取消绑定回调接口
     *
     * @param bindListener 取消绑定回调代理
     */
    void unReigsterBindListener(IBindListener bindListener);

    /**
     * 注册支付回调
     *
     * @param listener 支付回调代理
     */
    void registerPayListener(IPayListener listener);

    /**
     * 取消注册支付回调
     *
     * @param listener 支付回调代理
     */
    void unRegisterPayListener(IPayListener listener);

    /**
     * 注册直播回调
     *
     * @param listener 直播回调代理
     */
    void registerLiveListener(ILiveListener listener);

    /**
     * 取消注册直播回调
     *
     * @param listener 直播回调代理
     */
    void unRegisterLiveListener(ILiveListener listener);

    /**
     * 拉取直播间信息
     *
     * @param context    上下文
     * @param gameId     游戏账号id
     * @param gameToken  游戏账号token
     * @param watchToken 观看直播的token，为空时返回null
     * @return 直播间信息
     */
    LiveInfo refreshWatchLive(Context context, String gameId, String gameToken, String watchToken);

    /**
     * 设置悬浮窗红点是否显示
     */
    void setFloatViewRedIconStatus(boolean isShow);

    /**
     * 设置悬浮窗初始位置
     */
    void setFloatViewInitLocation(FloatViewInitLocation location);

    /**
     * 显示rtm直播间悬浮窗
     */
    boolean showFloatView(Activity activity);

    /**
     * 隐藏rtm直播间悬浮窗
     */
    boolean hideFloatView(Activity activity);

    /**
     * 注册rtm直播回调
     *
     * @param listener 直播回调代理
     */
    void registerWatchLiveListener(IWatchLiveListener listener);

    /**
     * 取消注册rtm直播
     *
     * @param listener 直播回调代理
     */
    void unRegisterWatchLiveListener(IWatchLiveListener listener);

    /**
     * 发起rtm直播授权请求
     *
     * @param activity
     */
    void requestWatchLive(Activity activity, String watchToken, String liveTokenFromGame);

    /**
     * 修改用户信息
     *
     * @param activity
     * @param gameId
     * @param gameToken
     */
    void changeLiveUser(Activity activity, String gameId, String gameToken);

    /**
     * 检查防沉迷是否允许登录
     *
     * @param activity
     * @return
     */
    boolean canLoginByAntiAddicition(Activity activity);

    /**
     * 用户认证接口
     */
    void startUserCertification(Activity activity, CertificationCallback callback, boolean checkAntiAddiction);

    void onGameOffline();

    void onGameShowTip();

    /**
     * 游戏进入防沉迷相关接口处理 返回AddictionInfo,其中包含防沉迷各项指标信息
     */
    AddictionInfo getAddictionInfo();

    /**
     * 设置弹窗是否可见
     *
     * @param v
     */
    void setCanShowAdultHintUI(boolean v);

    /**
     * 设置是否要设置完成实名认证才能进入游戏
     *
     * @param isTestMode 是否处于debug
     * @param timeUnit   测试时一小时按多少分钟计
     */
    void setAdultDebug(boolean isTestMode, int timeUnit);

    /**
     * 注册一个防沉迷回调
     */
    void registerGamingStatusListener(GamingStatusListener gamingStatusListener);

    /**
     * 单拉一次防沉迷
     */
    void queryAdult();

    /**
     * 发送SDK接口调用请求
     */
    boolean sendRequest(Activity activity, BaseRequest request);

    /**
     * 拉起快手客户端返回结果
     *
     * @param intent 客户端返回的data
     * @return 是否成功
     */
    boolean handleResponse(Intent intent, Activity activity);

    /**
     * 获取SDK版本
     *
     * @return sdk版本
     */
    String getSdkVersion();

    /**
     * 检查当前设备是否安装快手
     * <p>
     * 本方法不区分SDKAPI
     *
     * @return true表示安装了，false表示没有安装。
     */
    boolean isKwaiAppInstalled();

    /**
     * 检查快手App是否支持SDK
     *
     * @return true表示支持，false表示不支持。
     */
    boolean isKwaiAppSupportAPI();

    /**
     * 检查快手App支持的SDK api的最高等级
     *
     * @return 当前App支持的API等级。返回0表示没有安装快手。
     */
    int getKwaiAppSupportAPILevel();

    /**
     * 检查是否支持指定的登录方式
     *
     * @param loginType 登录方式
     * @return 当前账号是否支持此登录方式
     */
    boolean isSupportAPI(KwaiLoginType loginType);
}
