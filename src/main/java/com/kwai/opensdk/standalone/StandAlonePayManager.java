/*
 * Runs the payment flow for the standalone SDK. It turns a PayInfo into a PayModel, fills the
 * notify URL, channel, app id and user IP on a background task, then on the main thread signs the
 * order if needed and hands it to AllInSDKClient.pay. After the client reports finish, the order
 * status is queried up to twice, one second apart. The listener gets finish only if the order is
 * reported paid, otherwise error 3002. If the client has no game id yet, the pay task is parked in
 * pendingLogin and run by runPendingLogin after login succeeds. setChannelParams must be called
 * before pay, since the app id is read from channelParams.
 */
package com.kwai.opensdk.standalone;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.kwai.opensdk.allin.client.AllInSDKClient;
import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInPayListener;
import com.kwai.opensdk.allin.client.model.PayModel;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.manager.OkHttpManager;
import com.kwai.opensdk.allin.internal.utils.AllInSdkUtil;
import com.kwai.opensdk.allin.internal.utils.Constant;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class StandAlonePayManager {

  /**
   * Only one parked task is kept: a newer pay needing login replaces it, and a pay that runs
   * directly clears it.
   */
  private static Runnable pendingLogin;//单机游戏旧用户直接调起支付挂起验证登录
  /**
   * Built once when the class loads, from Constant.getOrderUrl() plus /query.
   */
  private static String orderQueryUrl = Constant.getOrderUrl() + "/query";
  /**
   * doPay and every listener callback are posted through this handler onto the main thread.
   */
  private static Handler mainHandler = new Handler(Looper.getMainLooper());
  /**
   * Set by setChannelParams. The app id is read from it on the background task, when building
   * order params and in status queries.
   */
  private static Map<String, String> channelParams;

  /**
   * Copies role, server, product, price and coin fields. It then writes every extension into a
   * JSON string, including game_user_id, which is added to the caller's own PayInfo as a side
   * effect. A null PayInfo returns null, and so does any exception along the way, which makes pay
   * return silently.
   */
  private static PayModel buildPayModel(PayInfo payInfo) {
    PayModel model = null;
    if (null != payInfo) {
      try {
        model = new PayModel();
        model.setRoleId(payInfo.getRoleId());
        model.setRoleName(payInfo.getRoleName());
        model.setRoleLevel(payInfo.getRoleLevel());
        model.setServerId(payInfo.getServerId());
        model.setServerName(payInfo.getServerName());
        model.setProductId(payInfo.getProductId());
        model.setProductName(payInfo.getProductName());
        model.setProductDesc(payInfo.getProductDesc());
        model.setPrice(payInfo.getPrice());
        model.setCoinName(payInfo.getCoinName());
        payInfo.putExtensions("game_user_id", payInfo.getUserId());
        JSONObject jsonObject = new JSONObject();
        Map<String, String> extensions = payInfo.getExtensions();
        for (Map.Entry<String, String> entry : extensions.entrySet()) {
          jsonObject.put(entry.getKey(), entry.getValue());
        }
        model.setExtension(jsonObject.toString());
      } catch (Exception e) {
        Flog.e("paymananger", e.getMessage());
        return null;
      }
    }
    return model;
  }

  /**
   * Decodes a Base64 PKCS#8 RSA private key and signs the content bytes, in the given charset,
   * with SHA-512 and RSA. The signature is returned as Base64 with all line breaks stripped, since
   * Base64.DEFAULT wraps its output. Any failure, such as a bad key or an unknown charset, is
   * rethrown as a RuntimeException.
   */
  public static String sign(String content, String privateKey, String charset) {

    try {
      byte[] keyBytes = Base64.decode(privateKey, Base64.DEFAULT);
      PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
      KeyFactory keyFactory = KeyFactory.getInstance("RSA");
      PrivateKey key = keyFactory.generatePrivate(keySpec);
      Signature signature = Signature.getInstance("SHA512WithRSA");
      signature.initSign(key);
      signature.update(content.getBytes(charset));
      byte[] signed = signature.sign();

      return Base64.encodeToString(signed, Base64.DEFAULT).replaceAll("(\r\n|\r|\n|\n\r)", "");

    } catch (Exception e) {
      e.printStackTrace();
      throw new RuntimeException(e);
    }
  }

  /**
   * Runs the parked task on the caller's thread and then clears it, so a second call does nothing.
   */
  public static void runPendingLogin() {
    if (pendingLogin != null) {
      pendingLogin.run();
      pendingLogin = null;
    }
  }

  /**
   * Returns without any callback when the model cannot be built.
   */
  public static void pay(PayInfo payInfo, final PayListener listener) {
    final PayModel model = buildPayModel(payInfo);
    if (model == null) {
      return;
    }
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        // An empty notify URL, or one not starting with https, is replaced by the fixed default.
        if (TextUtils.isEmpty(model.getPayNotifyUrl())) {
          model.setPayNotifyUrl("https://pay.example/rest/n/pay/notify/allin");
        } else if (!model.getPayNotifyUrl().startsWith("https")) {
          model.setPayNotifyUrl("https://pay.example/rest/n/pay/notify/allin");
        }
        model.setChannel(AllInSDKClient.getChannel());
        model.setAppID(channelParams.get(StandAloneSDK.KEY_KWAI_APP_ID));
        // The IP lookup runs here on the AsyncTask thread; the finished model is then handed to
        // the main thread.
        model.setUserIp(getUserIp());
        model.setServerInfo(null);
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            doPay(model, listener);
          }
        });
      }
    });
  }

  public static void setChannelParams(Map<String, String> channelParams) {
    StandAlonePayManager.channelParams = channelParams;
  }

  /**
   * Builds the signing string: entries with null or empty values are dropped, the key=value pairs
   * are sorted in plain string order and joined with &. Example: {b=2, a=1, c=""} gives "a=1&b=2",
   * which is then signed as UTF-8.
   */
  private static String signParams(String privateKey, Map<String, String> params) {
    List<String> pairs = new ArrayList<String>();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      String key = entry.getKey();
      String value = entry.getValue();
      if (TextUtils.isEmpty(value)) {
        continue;
      }
      pairs.add(key + "=" + value);
    }
    Collections.sort(pairs, new Comparator<String>() {
      @Override
      public int compare(String lhs, String rhs) {
        return lhs.compareTo(rhs);
      }
    });
    String content = TextUtils.join("&", pairs);
    return sign(content, privateKey, "utf-8");
  }

  /**
   * The order of insertion does not matter, because signParams sorts the pairs; money is the price
   * as String.valueOf.
   */
  private static Map<String, String> buildOrderParams(PayModel model) {
    Map<String, String> params = new HashMap<>();
    params.put("app_id", channelParams.get(StandAloneSDK.KEY_KWAI_APP_ID));
    params.put("channel_id", AllInSDKClient.getChannel());
    params.put("role_id", model.getRoleId());
    params.put("role_name", model.getRoleName());
    params.put("role_level", model.getRoleLevel());
    params.put("server_id", model.getServerId());
    params.put("server_name", model.getServerName());
    params.put("product_id", model.getProductId());
    params.put("product_name", model.getProductName());
    params.put("product_desc", model.getProductDesc());
    params.put("money", String.valueOf(model.getPrice()));
    params.put("currency_type", model.getCoinName());
    params.put("notify_url", model.getPayNotifyUrl());
    params.put("user_ip", model.getUserIp());
    params.put("extension", model.getExtension());
    params.put("game_id", AllInSDKClient.getGameId());
    return params;
  }

  /**
   * Wraps signing and the client pay call in a task that either runs now or waits for login.
   */
  private static void doPay(final PayModel model, final PayListener listener) {
    Runnable runnableTask = new Runnable() {
      @Override
      public void run() {
        // A sign already on the model is kept. Otherwise one is made only when a private key is
        // configured, and without one the model goes unsigned.
        if (TextUtils.isEmpty(model.getSign())) {
          if (channelParams != null && channelParams.get(StandAloneSDK.KEY_PRIVATE_KEY) != null) {
            model.setSign(signParams(channelParams.get(StandAloneSDK.KEY_PRIVATE_KEY), buildOrderParams(model)));
          }
        }
        AllInSDKClient.pay(model, new AllInPayListener() {
          @Override
          public void finish(final PayResultModel result) {
            // The order id is read from the model when the client finishes. If it is empty,
            // isOrderPaid returns false and the listener hears 3002.
            final String orderId = model.getOrderId();
            AsyncTask.execute(new Runnable() {
              @Override
              public void run() {
                boolean isPaid = isOrderPaid(orderId);
                // If the sleep is interrupted, the second query is skipped and the first result
                // stands.
                if (!isPaid) {
                  try {
                    Thread.sleep(1000);
                    isPaid = isOrderPaid(orderId);//轮询查询一次
                  } catch (Exception e) {
                    Flog.e("paymananger", e.getMessage());
                  }
                }
                // With a null listener the status query still runs, but nothing is reported.
                if (null != listener) {
                  final boolean finalIsPaid = isPaid;
                  mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                      if (finalIsPaid) {
                        Flog.v("testData", "支付完成,准备回调");
                        listener.finish(result);
                      } else {
                        listener.onError(3002, "支付失败");
                      }
                    }
                  });
                }
              }
            });
          }

          @Override
          public void onError(final int code, final String msg) {
            if (null != listener) {
              mainHandler.post(new Runnable() {
                @Override
                public void run() {
                  listener.onError(code, msg);
                }
              });
            }
          }
        });
      }
    };

    // The login here uses sLoginListener, whose onSuccess runs the parked task, so the pay resumes
    // only after a successful login.
    if (TextUtils.isEmpty(AllInSDKClient.getGameId())) {//旧用户
      //挂起支付任务
      pendingLogin = runnableTask;
      //验证登录
      AllInSDKClient.login(StandAloneSDK.sLoginListener, UserType.Login.STAND_ALONE);
    } else {
      // Clearing any parked task keeps an older pay from running after a later login.
      pendingLogin = null;
      runnableTask.run();//直接执行支付
    }
  }

  /**
   * 查询订单状态
   */
  private static boolean isOrderPaid(String gameOrderId) {
    // Returns true only when the query succeeds with code "1" and the data status is 2 or 3. An
    // empty id, an HTTP failure, any other code or a parse error all give false.
    boolean isTradeSuccess = false;
    if (TextUtils.isEmpty(gameOrderId)) return isTradeSuccess;
    Map<String, String> params = new HashMap<>();
    params.put("allin_trade_no", gameOrderId);
    params.put("app_id", channelParams.get(StandAloneSDK.KEY_KWAI_APP_ID));
    FormBody.Builder builder = new FormBody.Builder();
    for (Map.Entry<String, String> entry : params.entrySet()) {
      builder.add(entry.getKey(), entry.getValue());
    }
    Request request = OkHttpManager.getDefaultRequestBuild().post(builder.build()).url(orderQueryUrl).build();
    // try-with-resources closes the response, and with it the body, on every path.
    try (Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute()) {
      if (response != null && response.isSuccessful()) {
        JSONObject jsonObject = new JSONObject(response.body().string());
        if ("1".equals(jsonObject.optString("code"))) {
          // data is itself a JSON string, so it is parsed a second time.
          JSONObject orderData = new JSONObject(jsonObject.optString("data"));
          isTradeSuccess = orderData.getInt("status") == 3 || orderData.getInt("status") == 2;
        }
      }
    } catch (Exception e) {
      Flog.e("PayManager", e.getMessage());
    }
    return isTradeSuccess;
  }

  private static String getUserIp() {
    return AllInSdkUtil.getIpFromNet();
  }


}
