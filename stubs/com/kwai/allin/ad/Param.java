package com.kwai.allin.ad;

/**
 * Stand-in for the ad SDK's per-channel parameters (app id, key, ad unit ids).
 */
public class Param {

    final String appId;
    final String appKey;
    final String channel;
    String videoId;
    String rewardVideoId;

    public Param(String appId, String appKey, String channel) {
        this.appId = appId;
        this.appKey = appKey;
        this.channel = channel;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setRewardVideoId(String rewardVideoId) {
        this.rewardVideoId = rewardVideoId;
    }
}
