package com.kwai.allin.ad;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad SDK's entry point. A load answers onAdLoad on the main thread: code 0 with a
 * handler when the default channel has an ad unit for the type, else code 1.
 */
public class ADApi {

    static final int TYPE_INTERSTITIAL = 2;
    static final int TYPE_REWARD_VIDEO = 3;

    private static final ADApi API = new ADApi();

    private final Map<String, Param> params = new HashMap<>();
    private String defaultChannel;

    public static ADApi getApi() {
        return API;
    }

    public void addParams(Param param) {
        params.put(param.channel, param);
    }

    public void setDefault(String channel) {
        defaultChannel = channel;
    }

    public void loadAdByType(final String scene, final int type, Map<String, String> extra,
                             final OnADSceneListener listener) {
        Param param = params.get(defaultChannel);
        final String unitId = param == null ? null
                : type == TYPE_REWARD_VIDEO ? param.rewardVideoId
                : type == TYPE_INTERSTITIAL ? param.videoId : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (unitId == null) {
                    listener.onAdLoad(scene, String.valueOf(type), 1, "no ad unit for type " + type, null);
                } else {
                    listener.onAdLoad(scene, String.valueOf(type), 0, unitId,
                            new ADHandler(scene, type, listener));
                }
            }
        });
    }
}
