/*
 * Provides the game-facing entry points of the standalone SDK. It passes lifecycle callbacks and
 * channel parameters to AllInSDKClient and routes pay to StandAlonePayManager. Login is
 * coordinated through static flags. A login asked for before init completes is deferred until init
 * reports. At most one client login starts while another is in flight. A retry counter starting at
 * five allows four attempts before error 2002 and resets on success. Login results from the client
 * reach sLoginListener, which first runs any pay task parked for login and then forwards to the
 * latest other listener given to login.
 */
package com.kwai.opensdk.standalone;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.server.ThreadUtil;
import com.kwai.opensdk.allin.internal.utils.AllInSdkUtil;
import com.kwai.opensdk.allin.internal.utils.NetworkUtil;

import java.util.Map;
import java.util.Properties;

public class StandAloneSDK {

  public static final String KEY_KWAI_APP_ID = "kwai_app_id";
  public static final String KEY_PRIVATE_KEY = "private_key";

  /**
   * Set when init succeeds; login waits on it.
   */
  private static boolean isInitFinish = false;
  /**
   * Set when login arrives before init finishes; cleared once init succeeds or fails.
   */
  private static boolean needLogin = false;
  /**
   * False while a client login is in flight; it starts true so the first login can proceed.
   */
  private static boolean isLoginFinish = true;
  /**
   * Decremented on every login call made after init, including calls stopped by the network check
   * or by a login in flight. It is reset to 5 only on success.
   */
  private static int maxRetry = 5;
  /**
   * Holds the latest listener passed to login other than sLoginListener; results are forwarded to
   * it.
   */
  private static AllInUserListener tempLoginListener;

  /**
   * 设置对接服务端参数
   *
   * @param channelParams
   */
  public static void setChannelParams(Map<String, String> channelParams) {
    StandAlonePayManager.setChannelParams(channelParams);
    AllInSDKClient.setChannelParams(channelParams);
    // Besides storing the parameters, reads publish_app_market from the developer properties file
    // using the context held by GlobalData.
    Properties properties = AllInSdkUtil.getProperties(GlobalData.getContext(), "allin_developer_config.properties");

    if (properties != null) {
      String packageName = properties.getProperty("publish_app_market");
      if (!TextUtils.isEmpty(packageName)) {
        GlobalData.setPublishAppMarket(packageName);
      }
    }
  }

  /**
   * 初始化
   *
   * @param preStoreName
   */
  public static void init(String preStoreName) {
    // An empty store name falls back to the app's package name.
    if (TextUtils.isEmpty(preStoreName)) {
      preStoreName = GlobalData.getContext().getPackageName();
    }
    AllInSDKClient.init(new AllInInitListener() {
      @Override
      public boolean isGameBattleStatus() {
        return true;
      }

      @Override
      public void onSuccess(String channel) {
        AllInSDKClient.closeFloat();//单机SDK 关闭悬浮窗
        isInitFinish = true;
        // Passing sLoginListener keeps the listener saved by the deferred call, because login
        // replaces tempLoginListener only for other listeners.
        if (needLogin) {
          //自动拉起登录
          login(sLoginListener);
          needLogin = false;
        }
      }

      @Override
      public void onError(int code, String msg) {
        if (needLogin) {
          // the login waiting for init hears that it failed
          needLogin = false;
          sLoginListener.onError(code, msg);
        }
      }
    }, preStoreName, new int[]{1, 2});
  }

  /**
   * Shared listener for every client login started here and for the one started by
   * StandAlonePayManager.doPay.
   */
  public static AllInUserListener sLoginListener = new AllInUserListener() {
    @Override
    public void onSuccess(AccountModel accountModel) {
      //单机支付游戏：用户登录成功后，执行挂起订单
      StandAlonePayManager.runPendingLogin();
      // The in-flight flag is reopened only after the parked pay task has run.
      isLoginFinish = true;
      if (null != tempLoginListener) {
        tempLoginListener.onSuccess(accountModel);
      }
      // Success restores the full retry budget.
      maxRetry = 5;
    }

    @Override
    public void onQueryResult(String result) {

    }

    @Override
    public void onSwitchAccount(AccountModel accountModel) {

    }

    @Override
    public void onError(int code, String msg) {
      // Errors reopen login but keep the reduced retry count.
      isLoginFinish = true;
      if (null != tempLoginListener) {
        tempLoginListener.onError(code, msg);
      }
    }

    @Override
    public void onLogout() {

    }

    @Override
    public void onSdkForceLogout() {

    }
  };


  /**
   * 调用登录接口
   *
   * @param loginListener 登录回调
   */
  public static void login(final AllInUserListener loginListener) {
    // All checks and flag updates in this task happen on the UI thread.
    ThreadUtil.executeUI(new Runnable() {
      @Override
      public void run() {
        if (loginListener != sLoginListener) {
          tempLoginListener = loginListener;
        }

        // Before init finishes the request is only remembered. init's onSuccess calls login again
        // with sLoginListener, and its onError reports the failure through sLoginListener.
        if (!isInitFinish) {
          needLogin = true;
          return;
        }

        // Example: starting from 5, the fifth call after init brings the counter to 0 and reports
        // 2002 without trying.
        maxRetry--;
        if (maxRetry < 1) {
          sLoginListener.onError(2002, "retry time too more");
          return;
        }

        if (!NetworkUtil.hasNetwork(GlobalData.getContext())) {
          sLoginListener.onError(1000, "no net work");
          return;
        }

        // A call made while a login is in flight changes only the saved listener and the counter.
        if (isLoginFinish) {
          isLoginFinish = false;
          AllInSDKClient.login(sLoginListener, UserType.Login.STAND_ALONE);
        }
      }
    });
  }

  /**
   * SDK application onAttachBaseContext callback
   *
   * @param base    Application
   * @param context Context
   */
  public static void onAppAttachBaseContext(Application base, Context context) {
    AllInSDKClient.onAppAttachBaseContext(base, context);
  }


  /**
   * SDK application onConfigurationChanged callback
   *
   * @param newConfig Configuration
   */
  public static void onAppConfigurationChanged(Configuration newConfig) {
    AllInSDKClient.onAppConfigurationChanged(newConfig);
  }

  /**
   * SDK application onCreate callback
   *
   * @param base Application
   */
  public static void onAppCreate(Application base) {
    AllInSDKClient.onAppCreate(base);
  }

  /**
   * SDK application onTerminate callback
   */
  public static void onAppTerminate() {
    AllInSDKClient.onAppTerminate();
  }

  /**
   * 调用支付接口
   *
   * @param payInfo  支付参数对象
   * @param listener 支付结果回调
   */
  public static void pay(PayInfo payInfo, PayListener listener) {
    // A null PayInfo is dropped with no callback to the listener.
    if (null == payInfo) {
      return;
    }

    StandAlonePayManager.pay(payInfo, listener);
  }
}
