/*
 * Connects the Cocos2d-x script layer to the ad SDK. init registers the SDK parameters and starts
 * the first interstitial and rewarded-video loads. The play methods move requests onto the UI
 * thread, and results go back to script through evalString on the GL thread. Static fields shared
 * with KsInterstitialAd and KsRewardVideoAd decide when an interstitial may show: those classes
 * set causeAdLeavingApplication and lastPlayTime on every show, and loadToShow marks a rewarded
 * request still waiting for a load. Until init runs, no show or resume call shows or loads
 * anything.
 */
package com.fenvania.ad;

import android.content.Context;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.Param;
import com.fenvania.ad.kuaishou.KsInterstitialAd;
import com.fenvania.ad.kuaishou.KsRewardVideoAd;
import com.fenvania.analysis.AnalyzeMgr;
import com.fenvania.analysis.EventName;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class AdMgr {
    /**
     * Checked by showInterstitialAd, showRewardedVideo and onResume; init sets it and nothing
     * clears it.
     */
    private static boolean inited = false;

    public static boolean causeAdLeavingApplication = true;     // 插屏广告在本app内显示
    /**
     * Only ever set to true, by category 0 requests and by every rewarded request. After either
     * happens once, category 1 checks can pass.
     */
    private static boolean beginInterstitialAd = false;         // 插屏广告是否被点击领奖播放
    /**
     * Milliseconds, read only by the category 2 check.
     */
    private static int spaceAD = 60 * 1000;                      // 插屏广告在本时间内不播放

    /**
     * Set when a rewarded video is requested before one has loaded. KsRewardVideoAd clears it on
     * the next successful load or on a show.
     */
    public static boolean loadToShow = false;
    /**
     * Null until the first ad is shown; while null, category 2 shows without waiting.
     */
    public static Date lastPlayTime = null;

    public static void init() {
        AdMgr.inited = true;

        Param param = new Param("YOUR_APP_ID", "", "bytedance");
        param.setVideoId("YOUR_VIDEO_ID");
        param.setRewardVideoId("YOUR_REWARD_VIDEO_ID");
        ADApi.getApi().addParams(param);
        ADApi.getApi().setDefault("bytedance");

        KsInterstitialAd.init();
        KsRewardVideoAd.init();
    }

    /**
     * Only category 0 sets beginInterstitialAd first. Category 1 and 2 go through their checks,
     * and any other value always passes canShowInterstitialAd.
     */
    public static void playInterstitialAd(final int category) {
        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (category == 0) {
                    beginInterstitialAd = true;
                }

                showInterstitialAd(category);
            }
        });
    }

    /**
     * Runs on the caller's thread. playInterstitialAd posts it to the UI thread, and onResume
     * calls it directly.
     */
    public static void showInterstitialAd(int category) {
        if (inited && canShowInterstitialAd(category)) {

            if (KsInterstitialAd.canShowInterstitialAd()) {
                KsInterstitialAd.show();

                Map<String, String> map = new HashMap<>();
                // The logged entry is one more than the category, so category 2 logs "3".
                map.put("entry", "" + (category+1));
                AnalyzeMgr.getSingleton().LogEvent(EventName._adscreen_show, map);
            } else {
                // None loaded, as after a failed load: start a new one for a later request.
                KsInterstitialAd.load();
            }
        }
    }

    public static void playRewardedVideo() {

        AppActivity.app.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showRewardedVideo();
            }
        });
    }

    /**
     * Expects the UI thread; playRewardedVideo posts it there.
     */
    public static void showRewardedVideo() {
        // Set before the init check, so even an early rewarded request unlocks category 1
        // interstitials.
        beginInterstitialAd = true;

        if (inited) {
            if (KsRewardVideoAd.canShowRewardedVideo()) {
                KsRewardVideoAd.showRewardedVideo();
            } else {
                // 广告未加载完成，加载后再通知脚本层
                AdMgr.loadToShow = true;
                // Tells the script the video is still loading, and starts a load in case the last
                // one failed. KsRewardVideoAd later sends adLoadListener(false) through
                // judgeLoadToShow.
                AppActivity.app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("cc.Platform.adLoadListener(true)");
                    }
                });
                KsRewardVideoAd.load();
            }
        }
    }

    /**
     * KsRewardVideoAd calls this when onAdCompletion reports code 0, so the script hears of the
     * reward only for a completed video.
     */
    public static void rewardedVideoReward() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.Platform.playRewardListener(true)");
            }
        });
    }

    public static void interstitialAdClose() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    /**
     * Sends false after the earlier adLoadListener(true) from showRewardedVideo. KsRewardVideoAd
     * calls it once, on the first load that succeeds while loadToShow is set.
     */
    public static void judgeLoadToShow() {
        AppActivity.app.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.Platform.adLoadListener(false)");
            }
        });
    }

    /**
     * Converts seconds to milliseconds, so 30 gives 30000. Inputs above 2147483 overflow int.
     */
    private static void setAdSpaceTime(int times) {
        spaceAD = times * 1000;
    }

    /**
     * Category 1 consumes causeAdLeavingApplication: the first resume after any ad is shown
     * returns false. Later resumes return beginInterstitialAd. Category 2 with lastPlayTime 30 s
     * ago gives 30000, which is not over 60000, so false; at 61 s it is true, and exactly 60 s is
     * still false.
     */
    private static boolean canShowInterstitialAd(int category) {

        if (category == 1) {
            // 跳转时显示  取决于是否跳转回来
            if (causeAdLeavingApplication) {
                causeAdLeavingApplication = false;
                return false;
            } else {
                return beginInterstitialAd;
            }
        } else if (category == 2) {
            // 定时显示
            if (lastPlayTime == null) {
                return true;
            } else {
                Date curDate = new Date();
                if (curDate.getTime() - lastPlayTime.getTime() > spaceAD) {
                    return true;
                } else {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * causeAdLeavingApplication starts true, so the first resume after init shows no interstitial.
     * Each resume also reloads the rewarded video if none is held.
     */
    public static void onResume(Context context) {
        if (inited) {
            showInterstitialAd(1);  
            KsRewardVideoAd.onResume(context);
        }
    }

    public static void onPause(Context context) {
        if (inited) {
        }
    }

    public static void onDestroy(Context context) {
        if (inited) {
        }
    }

}
