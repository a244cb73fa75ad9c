/*
 * Login callback: a GameToken on success or on account switch, otherwise an error code and
 * message.
 */
package com.kwai.opensdk;

import com.kwai.opensdk.common.data.GameToken;

public interface ILoginListener {

    void onSuccess(GameToken gameToken);

    void onSwitchAccount(GameToken gameToken);

    void onFail(int errorCode, String errorMsg);
}
