package com.kwai.opensdk.pay.response;

/**
 * A pay gateway answer: its code ("SUCCESS" when accepted), message and parsed data.
 */
public class PayResponse<T> {

  private final String mCode;
  private final String mMsg;
  private final T mData;

  public PayResponse(String code, String msg, T data) {
    mCode = code;
    mMsg = msg;
    mData = data;
  }

  public String getCode() {
    return mCode;
  }

  public String getMsg() {
    return mMsg;
  }

  public T getData() {
    return mData;
  }
}
