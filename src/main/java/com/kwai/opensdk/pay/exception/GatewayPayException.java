package com.kwai.opensdk.pay.exception;

import com.kwai.opensdk.pay.response.PayResponse;

/**
 * Thrown when the pay gateway answers with a code other than "SUCCESS".
 */
public class GatewayPayException extends Exception {

  private final PayResponse mResponse;

  public GatewayPayException(PayResponse response) {
    super(response.getMsg());
    mResponse = response;
  }

  public String getCode() {
    return mResponse.getCode();
  }
}
