/*
 * Calls two gateway endpoints under the configured base URL: one prepares a trade, and one fetches
 * per-provider payment configuration. Each method turns the JSON reply into a PayResponse. Both
 * follow the same path. They return null when the merchant id is empty, when there is no active
 * network, when the reply body is empty or when it is not valid JSON. A parsed reply whose code is
 * not SUCCESS becomes a GatewayPayException carrying that code and message. The HTTP post hands
 * back the body directly, so callers wait for the reply. Headers come from PayUtils.buildHeaders,
 * whose device id and user agent stay empty until PayUtils.init has run.
 */
package com.kwai.opensdk.pay.gateway;

import android.content.Context;
import android.text.TextUtils;

import com.kwai.opensdk.common.util.HttpUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.NetworkUtils;
import com.kwai.opensdk.pay.config.PayUrlConfig;
import com.kwai.opensdk.pay.exception.GatewayPayException;
import com.kwai.opensdk.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.pay.response.PayResponse;
import com.kwai.opensdk.pay.util.PayUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class GatewayPayManager {

  /**
   * Posts the prepay request to base URL plus pay/trade/prepay/{provider}/{type}. The sign value
   * is passed in and sent unchanged; nothing is signed here. On SUCCESS the four trade fields are
   * read with optString, so a missing field becomes an empty string rather than null.
   */
  public static PayResponse<GatewayPayPrepayResponse> prepay(Context context,
                                                             String provider,
                                                             String type,
                                                             String merchantId,
                                                             long timestamp,
                                                             String version,
                                                             String format,
                                                             String sign,
                                                             String bizContent)
          throws GatewayPayException {

    if (TextUtils.isEmpty(merchantId)) {
      Logger.e("PayManager", "cancel gatewayPayPrepay merchantId " + merchantId);
      return null;
    }
    // No active network gives null, the same result as an empty merchant id, so callers cannot
    // tell the two apart from the return value.
    if (NetworkUtils.getActiveNetworkInfo(context) == null) return null;

    String url = PayUrlConfig.getBaseUrl() + "pay/trade/prepay/" + provider + "/" + type;
    Map<String, String> params = new HashMap<>(8);
    params.put("provider", provider);
    params.put("TYPE", type);
    params.put("merchant_id", merchantId);
    // The timestamp is sent as its decimal text, for example 1700000000 becomes "1700000000".
    params.put("timestamp", timestamp + "");
    params.put("version", version);
    params.put("format", format);
    params.put("sign", sign);
    params.put("biz_content", bizContent);

    String ret = HttpUtils.post(url, params, PayUtils.buildHeaders());

    if (TextUtils.isEmpty(ret)) {
      return null;
    }

    JSONObject jsonObject = null;
    // A body that is not JSON is logged and returns null rather than throwing; only a well-formed
    // reply with a non-SUCCESS code throws.
    try {
      jsonObject = new JSONObject(ret);
    } catch (Throwable e) {
      Logger.e("PayManager", " gatewayPayPrepay " + e.toString());
      return null;
    }
    // optString yields an empty string for a missing code, so a reply without any code also
    // throws.
    if (!jsonObject.optString("code").equals("SUCCESS")) {
      throw new GatewayPayException(new PayResponse<GatewayPayPrepayResponse>(
              jsonObject.optString("code"),
              jsonObject.optString("msg"),
              null));
    }

    GatewayPayPrepayResponse prepayResponse = new GatewayPayPrepayResponse();
    prepayResponse.mOutTradeNo = jsonObject.optString("out_trade_no");
    prepayResponse.mGatewayTradeNo = jsonObject.optString("gateway_trade_no");
    prepayResponse.mReferer = jsonObject.optString("referer");
    prepayResponse.mProviderConfig = jsonObject.optString("provider_config");

    return new PayResponse<>(
            jsonObject.optString("code"),
            jsonObject.optString("msg"),
            prepayResponse
    );
  }

  /**
   * Sends the merchant id and the four install flags, each as "true" or "false". Returns the
   * provider_config object flattened into a string map.
   */
  public static PayResponse<GatewayPayConfigResponse> getPayConfig(Context context,
                                                                   String merchantId,
                                                                   boolean is_install_wechat_sdk,
                                                                   boolean is_install_alipay_sdk,
                                                                   boolean is_install_wechat,
                                                                   boolean is_install_alipay)
          throws GatewayPayException {
    if (TextUtils.isEmpty(merchantId)) {
      Logger.e("PayManager", "cancel gateWatPayConfig merchantId " + merchantId);
      return null;
    }
    if (NetworkUtils.getActiveNetworkInfo(context) == null) return null;

    String url = PayUrlConfig.getBaseUrl() + "pay/trade/config";
    Map<String, String> params = new HashMap<>(3);
    params.put("merchant_id", merchantId);
    params.put("is_install_wechat_sdk", String.valueOf(is_install_wechat_sdk));
    params.put("is_install_alipay_sdk", String.valueOf(is_install_alipay_sdk));
    params.put("is_install_wechat", String.valueOf(is_install_wechat));
    params.put("is_install_alipay", String.valueOf(is_install_alipay));

    String ret = HttpUtils.post(url, params, PayUtils.buildHeaders());

    if (TextUtils.isEmpty(ret)) {
      return null;
    }
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(ret);
    } catch (Throwable e) {
      Logger.e("PayManager", " gateWatPayConfig " + e.toString());
      return null;
    }
    if (!jsonObject.optString("code").equals("SUCCESS")) {
      throw new GatewayPayException(new PayResponse<GatewayPayConfigResponse>(
              jsonObject.optString("code"),
              jsonObject.optString("msg"),
              null));
    }

    GatewayPayConfigResponse configResponse = new GatewayPayConfigResponse();
    // provider_config arrives as JSON text inside the reply. If it is missing, optString gives an
    // empty string, which fails to parse. That failure, like any other, is swallowed and leaves
    // payConfig null, so the result carries an empty map rather than null.
    JSONObject payConfig = null;
    try {
      payConfig = new JSONObject(jsonObject.optString("provider_config"));
    }catch (Exception e){

    }


    configResponse.mProviderConfig = new HashMap<>();
    if (payConfig != null) {
      Iterator<String> it = payConfig.keys();
      while (it.hasNext()) {
        String key = it.next();
        // Values are read with optString, so numbers or nested objects are stored as their string
        // form, for example {"a":1} gives a mapped to "1".
        configResponse.mProviderConfig.put(key, payConfig.optString(key));
      }
    }

    return new PayResponse<>(
            jsonObject.optString("code"),
            jsonObject.optString("msg"),
            configResponse
    );
  }
}
