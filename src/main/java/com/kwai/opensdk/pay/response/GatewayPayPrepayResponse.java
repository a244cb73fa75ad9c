/*
 * The gateway's prepay answer; GatewayPayActivity reads mReferer and mProviderConfig to open the
 * page.
 */
package com.kwai.opensdk.pay.response;

public class GatewayPayPrepayResponse {

  public String mOutTradeNo;
  public String mGatewayTradeNo;
  public String mReferer;
  /**
   * The provider's pay page.
   */
  public String mProviderConfig;
}
