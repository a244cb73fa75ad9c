package com.kwai.allin.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's handle on one loaded ad. show plays the ad's callbacks in order on
 * the main thread: show; for a rewarded video completion (code 0) and reward; then close.
 */
public class ADHandler {

    private final String scene;
    private final int type;
    private final OnADSceneListener listener;

    ADHandler(String scene, int type, OnADSceneListener listener) {
        this.scene = scene;
        this.type = type;
        this.listener = listener;
    }

    public void show(Activity activity) {
        final String adType = String.valueOf(type);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(scene, adType);
                if (type == ADApi.TYPE_REWARD_VIDEO) {
                    listener.onAdCompletion(scene, 0, "");
                    listener.onAdReward(scene, adType, 0, "");
                }
                listener.onAdClose(scene, adType);
            }
        });
    }
}
