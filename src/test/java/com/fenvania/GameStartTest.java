/*
 * Robolectric drives AppActivity through create, start and resume. The tests read outcomes from
 * ShadowLog: AnalyzeMgr's event lines and the scripts logged under the bridge's tag. Private
 * statics and fields are read and written by reflection through get and set. Before each test,
 * start resets AdMgr's statics and then idles the main looper, so work posted during setup has
 * already run.
 */
package com.fenvania;

import com.fenvania.ad.AdMgr;
import com.fenvania.ad.kuaishou.KsInterstitialAd;
import com.fenvania.ad.kuaishou.KsRewardVideoAd;
import com.fenvania.analysis.AnalyzeMgr;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game's ads and analytics, through AppActivity as it starts. */
@RunWith(RobolectricTestRunner.class)
public class GameStartTest {

    private ActivityController<AppActivity> controller;

    @Before
    public void start() throws Exception {
        // a fresh process: AdMgr's statics as first loaded
        AdMgr.causeAdLeavingApplication = true;
        AdMgr.lastPlayTime = null;
        AdMgr.loadToShow = false;
        set(AdMgr.class, null, "beginInterstitialAd", false);
        // setup() runs create, start and resume, so onResume's AdMgr and AnalyzeMgr calls have
        // already happened.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startLoadsBothAdsLogsStartAndSchedulesTimers() throws Exception {
        assertTrue(KsInterstitialAd.canShowInterstitialAd());
        assertTrue(KsRewardVideoAd.canShowRewardedVideo());
        assertTrue(log("AnalyzeMgr").contains("eventName  FishingBreak_app_start"));

        // cancel() answers true only for a task still scheduled on its timer
        TimerTask user = timerTask(get(AnalyzeMgr.class, AnalyzeMgr.getSingleton(), "task"));
        TimerTask alive = timerTask(get(AnalyzeMgr.class, null, "appLiveTask"));
        // Cancelling also stops the timers from running these tasks, so the manual runs below are
        // the only runs.
        assertTrue(user.cancel());
        assertTrue(alive.cancel());
        user.run();                              // Robolectric has no android id
        String fields = last("AnalyzeMgr");
        assertTrue(fields, fields.startsWith("FishingBreak_user "));
        // Each label that the user event must carry; androidID is followed only by spaces.
        for (String f : new String[]{"androidID:   ", "resolution:320x470", "models:", "osVersion:"}) {
            assertTrue(fields, fields.contains(f));
        }
        set(AnalyzeMgr.class, null, "index", 0);
        // index was reset to 0 above, so the two runs log live:0 and then live:1.
        alive.run();
        alive.run();
        List<String> logs = log("AnalyzeMgr");
        assertEquals(Arrays.asList("FishingBreak_app_live   live:0   ", "FishingBreak_app_live   live:1   "),
                logs.subList(logs.size() - 2, logs.size()));
    }

    @Test
    public void interstitialShownAsEachCategoryRuleAllows() {
        // setup's resume already spent the start's category-1 skip; nothing asked for an ad yet
        play(1);
        // A first category-1 request logs no show.
        assertEquals(Collections.emptyList(), shows());
        play(0);
        // Category 0 shows an ad and logs entry "1".
        assertEquals(Arrays.asList("1"), shows());
        play(2);                                 // within the spacing
        play(1);                                 // skipped once after the show
        assertEquals(Arrays.asList("1"), shows());
        play(1);
        assertEquals(Arrays.asList("1", "2"), shows());
        // Moves the last play 59 s into the past, and category 2 is still refused; 60.001 s below
        // lets it through, which puts the spacing at 60 s.
        AdMgr.lastPlayTime = new Date(System.currentTimeMillis() - 59000);
        play(2);
        assertEquals(Arrays.asList("1", "2"), shows());
        AdMgr.lastPlayTime = new Date(System.currentTimeMillis() - 60001);
        play(2);
        assertEquals(Arrays.asList("1", "2", "3"), shows());
    }

    @Test
    public void rewardedVideoRewardsAndTellsScriptWhenOneLoads() throws Exception {
        AdMgr.playRewardedVideo();               // shown, handler gone until the close reloads
        AdMgr.playRewardedVideo();               // none loaded: the script is told to wait
        assertTrue(AdMgr.loadToShow);
        ShadowLooper.idleMainLooper();           // completion, reward, close, reload
        // scripts waits for three bridge lines, which arrive from the GL thread.
        assertEquals(Arrays.asList("cc.Platform.adLoadListener(true)",
                "cc.Platform.playRewardListener(true)", "cc.Platform.adLoadListener(false)"), scripts(3));
        assertFalse(AdMgr.loadToShow);
        assertTrue(KsRewardVideoAd.canShowRewardedVideo());
    }

    @Test
    public void resumeRunsCategoryOneRuleAndReloadsMissingVideo() throws Exception {
        set(KsRewardVideoAd.class, null, "adHandler", null);  // as after a failed load
        AdMgr.causeAdLeavingApplication = true;               // as after an ad show
        // A pause followed by a resume runs onResume's ad rules again.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();
        assertTrue(KsRewardVideoAd.canShowRewardedVideo());
        // The resume clears the flag and shows no ad.
        assertFalse(AdMgr.causeAdLeavingApplication);
        assertEquals(Collections.emptyList(), shows());
        set(AdMgr.class, null, "beginInterstitialAd", true);
        controller.pause().resume();
        // With beginInterstitialAd set, a resume shows an ad and logs entry "2".
        assertEquals(Arrays.asList("2"), shows());
    }

    @Test
    public void aRequestAfterAFailedLoadStartsANewLoad() throws Exception {
        set(KsInterstitialAd.class, null, "adHandler", null);  // as after failed loads
        set(KsRewardVideoAd.class, null, "adHandler", null);
        // With both handlers cleared, two category-0 requests give one show between them. The
        // video request then brings a load answer of true followed by false.
        play(0);
        play(0);
        assertEquals(Arrays.asList("1"), shows());
        AdMgr.playRewardedVideo();
        ShadowLooper.idleMainLooper();
        assertEquals(Arrays.asList("cc.Platform.adLoadListener(true)", "cc.Platform.adLoadListener(false)"), scripts(2));
    }

    @Test
    public void sendDataLogsEveryKeyAndValueOrOnlyTheName() {
        AnalyzeMgr.sendData("level_end", "{\"level\":\"3\",\"stars\":2,\"won\":true}");
        // Numbers are logged as doubles, so 2 becomes 2.0, and each pair ends in three spaces.
        assertEquals("level_end   level:3   stars:2.0   won:true   ", last("AnalyzeMgr"));
        AnalyzeMgr.sendData("level_start", null);
        // Null data and the one-argument form both log only the event name.
        assertEquals("eventName  level_start", last("AnalyzeMgr"));
        AnalyzeMgr.sendData("quit");
        assertEquals("eventName  quit", last("AnalyzeMgr"));
    }

    private static void play(int category) {
        AdMgr.playInterstitialAd(category);
        // Runs whatever the request posted before the test checks the log.
        ShadowLooper.idleMainLooper();
    }

    /** The entries of the _adscreen_show events logged. */
    private static List<String> shows() {
        List<String> entries = new ArrayList<>();
        for (String msg : log("AnalyzeMgr")) {
            if (msg.startsWith("FishingBreak_adscreen_show   entry:")) {
                // 35 is the length of the prefix "FishingBreak_adscreen_show   entry:"; trim drops
                // the spaces after the entry, so "entry:1   " gives "1".
                entries.add(msg.substring(35).trim());
            }
        }
        return entries;
    }

    /** The scripts sent to the bridge, once n have arrived from the GL thread (bounded wait). */
    private static List<String> scripts(int n) throws InterruptedException {
        // At most 500 waits of 10 ms, about 5 s. After that the list is returned even if it is
        // shorter, so the assertion fails and shows what did arrive.
        for (int i = 0; i < 500 && log("Cocos2dxJavascriptJavaBridge").size() < n; i++) {
            Thread.sleep(10);
        }
        return log("Cocos2dxJavascriptJavaBridge");
    }

    private static List<String> log(String tag) {
        List<String> msgs = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    private static String last(String tag) {
        List<String> msgs = log(tag);
        // Throws IndexOutOfBoundsException when the tag has no entries.
        return msgs.get(msgs.size() - 1);
    }

    private static TimerTask timerTask(Object timeTask) throws Exception {
        // Reads the field named task from the given object's own class and casts it to TimerTask.
        return (TimerTask) get(timeTask.getClass(), timeTask, "task");
    }

    private static Object get(Class<?> c, Object target, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // setAccessible lets the test reach private fields; a null target reads a static field.
        return f.get(target);
    }

    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        // A null target writes a static field.
        f.set(target, value);
    }
}
