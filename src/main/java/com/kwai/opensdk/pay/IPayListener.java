/*
 * Receives a pay outcome: onSuccess, or onFail with a code and a message.
 */
package com.kwai.opensdk.pay;

public interface IPayListener {

  void onSuccess();

  void onFail(int code, String msg);
}
