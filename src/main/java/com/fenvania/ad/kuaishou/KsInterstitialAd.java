/*
 * Holds at most one loaded interstitial handler for AdMgr. load requests one from the ad SDK, and
 * a successful onAdLoad stores it. show displays it and stamps AdMgr's timing fields. onAdClose
 * drops it and loads the next.
 */
package com.fenvania.ad.kuaishou;

import com.kwai.allin.ad.ADApi;
import com.kwai.allin.ad.ADHandler;
import com.kwai.allin.ad.OnADSceneListener;
import com.fenvania.ad.AdMgr;
import com.fenvania.utils.ActivityUtils;
import com.fenvania.utils.LogUtil;

import java.util.Date;

public class KsInterstitialAd
{
    private static String Tag = "Interstitial_ksAD";
    /**
     * Null means nothing is ready to show. show keeps it, so only a close or a new load replaces
     * it.
     */
    private static ADHandler adHandler;

	public static void init() {
		
        load();
	}
	
	public static void load() {
        LogUtil.e(Tag, "ad load");
		ADApi.getApi().loadAdByType( "",2, null, new OnADSceneListener() {

		@Override
		public void onAdLoad(String scene, String adType, int code, String message, final ADHandler adhandler) {
			// A failed load is only logged here. AdMgr starts another load on the next request
			// that finds none.
			if(code == 0) {
                LogUtil.e(Tag, "ad load succ");
				adHandler = adhandler;
			}else {
                LogUtil.e(Tag, "ad load fail : " + scene+"  "+adType+"  "+ code+"  "+message);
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

		}

		@Override
		public void onAdClose(String scene, String adType) {
            LogUtil.e(Tag, "ad close");
            // Cleared before reloading so canShowInterstitialAd reports false until the new load
            // succeeds.
            adHandler = null;
            KsInterstitialAd.load();
		}

		@Override
		public void onAdReward(String scene, String adType, int code, String message) {
		}

		});
    }

    public static void show() {
        if(adHandler!=null) {
            LogUtil.e(Tag, "ad play");
            adHandler.show(ActivityUtils.getMainActivity());
            // These stamps start AdMgr's category 2 gap and make the next category 1 resume return
            // false.
            AdMgr.lastPlayTime = new Date();
            AdMgr.causeAdLeavingApplication = true;
        }
    }

    public static boolean canShowInterstitialAd() {
        return adHandler != null;
    }

}
