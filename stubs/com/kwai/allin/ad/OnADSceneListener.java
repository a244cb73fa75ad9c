package com.kwai.allin.ad;

/**
 * Stand-in for the ad SDK's scene listener: the callbacks of one ad load and its show.
 */
public interface OnADSceneListener {

    void onAdLoad(String scene, String adType, int code, String message, ADHandler handler);

    void onAdShow(String scene, String adType);

    void onAdClick(String scene, String adType);

    void onAdCompletion(String scene, int code, String message);

    void onAdClose(String scene, String adType);

    void onAdReward(String scene, String adType, int code, String message);
}
