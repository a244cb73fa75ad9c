/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.client.listener;

public interface AllInInitListener {

    boolean isGameBattleStatus();

    void onSuccess(String channel);

    void onError(int code, String msg);
}
