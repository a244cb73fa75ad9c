/*
 * Hands each network change broadcast to the shared AntiAddictionManager.
 */
package com.kwai.opensdk.certification.antiaddiction;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Description：网络变化的广播，交给防沉迷状态机处理
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The application context outlives this onReceive call, unlike the context a receiver is
        // given.
        AntiAddictionManager.getInstance().updateStateByContext(context.getApplicationContext(), intent);
    }
}
