package com.kwai.opensdk.pay.response;

import java.util.Map;

public class GatewayPayConfigResponse {

  /**
   * The providers the gateway offers, each mapped to the pay type to prepay with.
   */
  public Map<String, String> mProviderConfig;
}
