/*
 * Serializable, so PayRequest can pass the order to GatewayPayActivity as an Intent extra. The
 * cashier sends every field except amount to the gateway's prepay call, and shows amount on
 * screen.
 */
package com.kwai.opensdk.pay;

import java.io.Serializable;

/**
 * A merchant order as the game's server signed it for the pay gateway, and its amount in cents.
 */
public class PayParams implements Serializable {

  private String merchantId;
  private long timestamp;
  private String version;
  private String format;
  /**
   * Passed to prepay exactly as it was set; this class never computes or checks it.
   */
  private String sign;
  private String bizContent;
  /**
   * Only the cashier's amount text reads this field; the prepay call does not send it.
   */
  private long amount;

  public String getMerchantId() {
    return merchantId;
  }

  public void setMerchantId(String merchantId) {
    this.merchantId = merchantId;
  }

  public long getTimestamp() {
    return timestamp;
  }

  public void setTimestamp(long timestamp) {
    this.timestamp = timestamp;
  }

  public String getVersion() {
    return version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  public String getFormat() {
    return format;
  }

  public void setFormat(String format) {
    this.format = format;
  }

  public String getSign() {
    return sign;
  }

  public void setSign(String sign) {
    this.sign = sign;
  }

  public String getBizContent() {
    return bizContent;
  }

  public void setBizContent(String bizContent) {
    this.bizContent = bizContent;
  }

  public long getAmount() {
    return amount;
  }

  public void setAmount(long amount) {
    this.amount = amount;
  }
}
