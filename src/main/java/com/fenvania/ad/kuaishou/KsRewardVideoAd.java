/*
 * Keeps one loaded rewarded-video handler and ties its lifecycle to AdMgr. A successful load
 * stores the handler and, if AdMgr.loadToShow is set, tells the script the awaited video is ready.
 * showRewardedVideo plays the handler, drops it and stamps AdMgr's timing fields. A completion
 * with code 0 grants the reward through AdMgr.rewardedVideoReward, and a close starts the next
 * load. onResume loads whenever no handler is held.
 */
package com.fenvania.ad.kuaishou;

import android.content.Context;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.fenvania.ad.AdMgr;
import com.fenvania.utils.ActivityUtils;
import com.fenvania.utils.LogUtil;

import java.util.Date;

public class KsRewardVideoAd {
    private static String Tag = "RewardVideo_ksAD";
    
    private static ADHandler adHandler;

	public static void init() {
        
        load();
    }
    
    public static void load() {
        LogUtil.e(Tag, "ad load");
		ADApi.getApi().loadAdByType( "",3, null, new OnADSceneListener() {

		@Override
		public void onAdLoad(String scene, String adType, int code, String message, final ADHandler adhandler) {
			if(code == 0) {
                adHandler = adhandler;
                LogUtil.e(Tag, "ad load succ  " +scene+"  "+adType+"  "+ code+"  "+message);
                // Only a load that follows a request made with nothing ready notifies the script.
                // Clearing the field keeps later loads silent.
                if(AdMgr.loadToShow){
                    AdMgr.judgeLoadToShow();
                    AdMgr.loadToShow = false;
                }
            }else {
                LogUtil.e(Tag, "ad load fail : " + message);
			}
			
		}
		
		@Override
		public void onAdShow(String scene, String adType) {
			
		}

		@Override
		public void onAdClick(String scene, String adType) {

		}

		@Override
		public void onAdCompletion(String scene, int code, String message) {
            LogUtil.e(Tag, "ad Completion  " + scene +"  "+ code+"  "+message);
            // Any nonzero code is only logged, so the script gets no reward call.
            if(code == 0){
                AdMgr.rewardedVideoReward();
            }
		}

		@Override
		public void onAdClose(String scene, String adType) {
            LogUtil.e(Tag, "ad close");
            adHandler = null;
            // Starts the next load; its success stores the new handler.
            KsRewardVideoAd.load();
		}

		@Override
		public void onAdReward(String scene, String adType, int code, String message) {
            LogUtil.e(Tag, "ad reward res  "+scene+"  "+adType+"  "+ code+"  "+message);
		}

		});
	}

    public static void showRewardedVideo() {
        if(adHandler!=null) {
            // Once a video plays, the waiting request is served, so a later load will not call
            // judgeLoadToShow.
            AdMgr.loadToShow = false;
            LogUtil.e(Tag, "ad play");
            adHandler.show(ActivityUtils.getMainActivity());
            AdMgr.lastPlayTime = new Date();
            AdMgr.causeAdLeavingApplication = true;
            // Cleared immediately so the same handler cannot be shown twice. canShowRewardedVideo
            // stays false until the next onAdLoad succeeds.
            adHandler = null;
        }
    }

    public static boolean canShowRewardedVideo() {
        return adHandler != null;
    }

    public static void onResume(Context context) {
        // The handler is null after a show or a failed load, and either way a new load starts on
        // resume.
        if(adHandler==null){
            load();
        }
    }

}
