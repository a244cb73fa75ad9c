/*
 * Holds the event-name strings passed as the first argument to AnalyzeMgr.LogEvent. The inner
 * EventAdKey holds key names for ad event maps.
 */
package com.fenvania.analysis;

public class EventName {
    public static final String _App_Start = "FishingBreak_app_start";
    public static final String _App_Resume = "FishingBreak_app_resume";
    public static final String _App_Leave = "FishingBreak_app_leave";
    /**
     * Logged by AnalyzeMgr's user timer with userData.
     */
    public static final String _User = "FishingBreak_user";

    // 广告相关
    public static final String _Ad_Request = "FishingBreak_ad_request";
    public static final String _Ad_Fill = "FishingBreak_ad_fill";
    public static final String _Ad_Click = "FishingBreak_ad_click";
    public static final String _Ad_Show = "FishingBreak_ad_show";
    public static final String _Ad_AppsFlyer = "FishingBreak_af_channel";
    public static final String _Fb_Installed="FishingBreak_fb_install";

    /**
     * Logged by AnalyzeMgr's alive timer with a "live" key.
     */
    public static final String _App_Alive="FishingBreak_app_live";

    /**
     * Logged by AdMgr.showInterstitialAd on each interstitial shown, with an "entry" key.
     */
    public static final String _adscreen_show="FishingBreak_adscreen_show";
    public static final String _adscreen_complete="FishingBreak_adscreen_complete";

    
    public static final String _ad_trigger_show="FishingBreak_ad_trigger_show";
    public static final String _video_reward="FishingBreak_video_reward";



    /**
     * A non-static inner class, but its fields are compile-time constants, so they are read as
     * EventName.EventAdKey._Ad_Cause without any instance.
     */
    public class EventAdKey {
        public static final String _Ad_Cause = "ad_cause";
        public static final String _Ad_Source = "ad_source";
        public static final String _Ad_Id = "ad_id";
    }
}
