package com.kwai.opensdk.pay.config;

import com.kwai.opensdk.KwaiAPIFactory;

public class PayUrlConfig {

  private static final String TEST_BASE_URL = "http://pay.test.example/";
  private static final String BASE_URL = "https://pay.example/";

  /**
   * The pay gateway root; the gateway paths are appended to it, so it ends in '/'.
   */
  public static String getBaseUrl() {
    return KwaiAPIFactory.iSDebug() ? TEST_BASE_URL : BASE_URL;
  }
}
