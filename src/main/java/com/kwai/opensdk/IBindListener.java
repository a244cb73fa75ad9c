/*
 * Callback a caller supplies to learn whether a bind succeeded or failed, with a code and message.
 */
package com.kwai.opensdk;

public interface IBindListener {

    void onSuccess();

    void onFail(int errorCode, String errorMsg);
}
