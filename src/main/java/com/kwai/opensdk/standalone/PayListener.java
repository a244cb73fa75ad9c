/*
 * Standalone pay callback: finish receives a result model; onError receives a code and a message.
 */
package com.kwai.opensdk.standalone;

import com.kwai.opensdk.allin.client.model.PayResultModel;

/**
 * 单机支付结果回调
 */
public interface PayListener {

  void finish(PayResultModel result);

  void onError(int code, String msg);
}
