/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.client.listener;

import com.kwai.opensdk.allin.client.model.AccountModel;

public interface AllInUserListener {

    void onSuccess(AccountModel accountModel);

    void onQueryResult(String result);

    void onSwitchAccount(AccountModel accountModel);

    void onError(int code, String msg);

    void onLogout();

    void onSdkForceLogout();
}
