/*
 * Tests anti-addiction timing: the tracker's ticks, the levels derived from single and daily play
 * time and adulthood, the controllers' dialogs, pausing on background or network loss, and the
 * reset on a new day. setUp speeds up debug timing so that real ticks can be seen within a test.
 * session turns debug timing off, so ticks cannot disturb the values a test sets. check writes the
 * single time by reflection and stores today's record, then restarts timing and returns the level
 * that checkStatus settles. Manager, tracker and controller are singletons shared across tests, so
 * setUp and tearDown release the session and restore the debug flag, the hint flag and the
 * listener.
 */
package com.kwai.opensdk.certification.antiaddiction;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.TextView;

import com.fenvania.R;
import com.fenvania.kwai.KwaiHandlerActivity;
import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.certification.AddictionInfo;
import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.CertificationResult;
import com.kwai.opensdk.certification.antiaddiction.control.AddictionController;
import com.kwai.opensdk.certification.antiaddiction.model.DailyPlayRecord;
import com.kwai.opensdk.common.ActivityTracker;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.login.LoginTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Play time, levels, the controllers' dialogs and the state machine, the level rules and the day roll-over. */
@RunWith(RobolectricTestRunner.class)
public class AntiAddictionTest {

    private static final String CH = KwaiAPIFactory.CHANNEL_NAME;
    private LoginTestSupport s;
    private IKwaiAPI api;
    private ActivityController<Activity> game;
    /**
     * Both are process-wide singletons, which is why setUp, tearDown and session each release the
     * manager.
     */
    private final AntiAddictionManager manager = AntiAddictionManager.getInstance();
    private final PlayTimeTracker tracker = PlayTimeTracker.getInstance();
    private final List<String> levels = new CopyOnWriteArrayList<>();
    /**
     * Counts logout callbacks; each callback also logs the API off, as a game would.
     */
    private int logouts;
    private volatile String seen;
    private final GamingStatusListener listener = new GamingStatusListener() {
        public void onStatusChange(String level, AddictionInfo info) {
            // Records single/total/adult at each change, so a test can check the times the
            // listener saw as well as the level.
            seen = info.singleTime + "/" + info.totalTime + "/" + info.isAdult;
            levels.add(level);
        }
        public void logout() { logouts++; api.logoff(); }
        public boolean userIsPlayGaming() { return false; }
        // Returning true keeps the anti-addiction checks active for every user in these tests.
        public boolean needAntiAddiction() { return true; }
    };

    @Before
    public void setUp() throws Exception {
        s = new LoginTestSupport();
        api = s.api;
        manager.release(); // a session an earlier test left
        // the activities started by earlier tests belong to their own apps
        field(ActivityTracker.class, "foregroundCount").setInt(ActivityTracker.getInstance(), 0);
        game = Robolectric.buildActivity(Activity.class).setup();
        idle();
        api.registerGamingStatusListener(listener);
        api.setAdultDebug(true, 1); // a tick is one second, an hour 60 ticks
    }

    @After
    public void tearDown() {
        api.logoff();
        manager.release();
        game.pause().stop().destroy();
        api.setAdultDebug(false, 0);
        api.setCanShowAdultHintUI(true);
        api.registerGamingStatusListener(null);
        idle();
        s.release();
    }

    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so lifecycle callbacks and posted UI work are
        // handled before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void store(String user, long dayPlay) {
        DailyPlayRecord r = new DailyPlayRecord();
        // The record is dated today by updateDate and holds dayPlay milliseconds, stored where
        // startTiming reads it.
        r.updateDate();
        r.setPlayTime(dayPlay);
        AppUtils.saveRecordJson(s.app, user, r.toJson().toString(), CH);
    }

    /** The session's time as after that much play (only ticks move it). */
    private void played(long single) throws Exception {
        field(PlayTimeTracker.class, "singlePlayTime").setLong(tracker, single);
    }

    /** Logs in through the SDK, today's record holding dayPlay already. */
    private String login(String code, long dayPlay) {
        String id = s.cached(code, false).getGameId();
        store(id, dayPlay);
        api.login(game.get());
        // Builds the handler from the intent the login started, which delivers the login result so
        // the success event arrives.
        Robolectric.buildActivity(KwaiHandlerActivity.class, s.next(KwaiHandlerActivity.class)).create();
        s.awaitEvent("success");
        return id;
    }

    /** A session without ticks in the test's time (a tick is a minute), levels to the listener. */
    private void session(String user, boolean adult) {
        api.setAdultDebug(false, 0);
        // With hints hidden, the level tests show no dialogs; only the listener sees the changes.
        api.setCanShowAdultHintUI(false);
        manager.release();
        idle();
        CertificationResult r = new CertificationResult();
        r.setAdult(adult);
        // Adulthood is written both to the cached info and to storage before init, so the session
        // starts with the chosen state.
        CertificationManager.putCertificationInfo(user, r);
        AppUtils.saveCertificationState(s.app, user, adult, CH);
        manager.init("app", user, "token");
    }

    private String check(long single, long dayPlay) throws Exception {
        played(single);
        store(manager.getUserId(), dayPlay);
        // Without this restart the newly stored daily time would not count, and checkStatus would
        // use the old total.
        tracker.startTiming(manager.getUserId()); // reads today's record
        manager.checkStatus();
        return api.getAddictionInfo().level;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private void awaitTick() {
        long single = tracker.getSinglePlayTime();
        // Passes only after a tick has raised the single time, which shows timing is running.
        s.await(() -> tracker.getSinglePlayTime() > single);
    }

    private void assertPaused() throws Exception {
        long single = tracker.getSinglePlayTime();
        // Waits longer than one debug tick; an unchanged single time means timing is paused.
        Thread.sleep(1500);
        assertEquals(single, tracker.getSinglePlayTime());
    }

    @Test
    public void ticksCountPlayTimeAndLevelsReachTheListener() {
        api.setCanShowAdultHintUI(false);
        long h = Constant.getOneHour();
        // Daily play starts 2000 ms short of six hours, so two one-second ticks bring a non-adult
        // to 6h and TOTAL_FORCE, with single 2000; that is the only level reported.
        login("aa-ticks", 6 * h - 2000);
        s.await(() -> levels.contains("TOTAL_FORCE"));
        assertEquals("2000/" + 6 * h + "/false", seen);
        assertEquals("TOTAL_FORCE", api.getAddictionInfo().level);
        assertTrue(api.getAddictionInfo().singleTime >= 2000);
        assertEquals(Arrays.asList("TOTAL_FORCE"), levels);
    }

    @Test
    public void reminderThenBlockingDialogLogsOutAndLoginIsRefusedInTheRest() throws Exception {
        long h = Constant.getOneHour();
        // Starting at 2h single time and 2h plus one second of daily play, login shows two
        // dialogs: the reminder with "1.5" and the block with "2".
        played(2 * h);
        String id = login("aa-soft", 2 * h + 1000);
        s.await(() -> ShadowDialog.getShownDialogs().size() >= 2);
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertEquals(s.app.getString(R.string.kwai_certification_relax_tip_unreal_name, "1.5"), text(shown.get(0), R.id.tip_tv));
        Dialog block = shown.get(1);
        assertEquals(s.app.getString(R.string.kwai_certification_relax_tip_one_day_unreal_name, "2"), text(block, R.id.tip_tv));
        long before = System.currentTimeMillis();
        // Pressing OK on the block logs out once and stores a logout time no earlier than the
        // click.
        block.findViewById(R.id.ok_tv).performClick();
        assertEquals(1, logouts);
        assertTrue(AppUtils.getLogoutTime(s.app, id, CH) >= before);

        // Login is then refused, and a dialog titled with the login-fail string is left showing.
        assertFalse(api.canLoginByAntiAddicition(game.get()));
        idle();
        Dialog refused = ShadowDialog.getLatestDialog();
        assertTrue(refused.isShowing());
        assertEquals(s.app.getString(R.string.kwai_certification_login_fail), text(refused, R.id.title_tv));
    }

    @Test
    public void backgroundAndNetworkLossPauseTimingForegroundAndNetworkResumeIt() throws Exception {
        api.setCanShowAdultHintUI(false);
        login("aa-state", 0);
        awaitTick();
        // Stopping the game pauses ticking and starting it again resumes it; the connectivity
        // receiver, called by hand after each change, does the same for a lost and a restored
        // network.
        game.pause().stop();
        assertPaused();
        game.start().resume();
        awaitTick();

        ConnectivityManager manager = s.app.getSystemService(ConnectivityManager.class);
        ShadowConnectivityManager cm = shadowOf(manager);
        NetworkInfo network = manager.getActiveNetworkInfo();
        cm.setActiveNetworkInfo(null);
        new NetworkBroadcastReceiver().onReceive(s.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertPaused();
        cm.setActiveNetworkInfo(network);
        new NetworkBroadcastReceiver().onReceive(s.app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        awaitTick();
    }

    @Test
    public void levelRulesAndTheGamesOfflineAndTipCalls() throws Exception {
        session("aa-minor", false);
        long h = Constant.getOneHour();
        // A minor at 5h of daily play: 1h single gives NORMAL, 1.5h gives SINGLE_WARN, and 2h
        // stays SINGLE_WARN until onGameShowTip; after onGameOffline the level is OFFLINE.
        assertEquals("NORMAL", check(h, 5 * h));
        assertEquals("SINGLE_WARN", check(h * 3 / 2, 5 * h));
        assertEquals("SINGLE_WARN", check(2 * h, 5 * h)); // held until the game's tip call
        api.onGameShowTip();
        assertEquals("SINGLE_FORCE", check(2 * h, 5 * h));
        api.onGameOffline();
        assertEquals("OFFLINE", check(2 * h, 5 * h));
        long rest = api.getAddictionInfo().restTime;
        // The rest time counts down from Constant.getRestTime, so right after going offline it
        // lies within the last minute of that span.
        assertTrue(rest <= Constant.getRestTime() && rest > Constant.getRestTime() - 60000);

        // the next user's rest counts from that user's own offline time
        AppUtils.saveLevel(s.app, "aa-rested", "OFFLINE", CH);
        // An OFFLINE level saved for today with an offline time of 1 counts as rested, so that
        // user's session checks NORMAL.
        AppUtils.saveOfflineTime(s.app, "aa-rested", 1, CH);
        AppUtils.saveLastDate(s.app, "aa-rested", new SimpleDateFormat("yyyyMMdd").format(new Date()), CH);
        session("aa-rested", false);
        assertEquals("NORMAL", check(0, h));

        session("aa-minor-day", false);
        // A minor at six hours of daily play is TOTAL_FORCE even with only half an hour of single
        // play.
        assertEquals("TOTAL_FORCE", check(h / 2, 6 * h));

        session("aa-adult", true);
        // An adult at 7h of daily play: 1.5h single gives NORMAL and 3h gives SINGLE_WARN; after
        // the tip call 4h is NORMAL again, and 8h of daily play gives TOTAL_FORCE.
        assertEquals("NORMAL", check(h * 3 / 2, 7 * h));
        assertEquals("SINGLE_WARN", check(3 * h, 7 * h));
        api.onGameShowTip();
        assertEquals("NORMAL", check(4 * h, 7 * h));
        assertEquals("TOTAL_FORCE", check(4 * h, 8 * h));
        // The listener gets each change once and in order across all four sessions; the OFFLINE
        // step does not appear.
        assertEquals(Arrays.asList("SINGLE_WARN", "SINGLE_FORCE", "NORMAL", "TOTAL_FORCE", "SINGLE_WARN", "NORMAL", "TOTAL_FORCE"), levels);
    }

    @Test
    public void strictControllerRemindsPerLimitBlocksAndRefusesOnlyPastEightHours() throws Exception {
        session("aa-strict", true);
        long h = Constant.getOneHour();
        // Drives the controller directly: at 7h single and 7h daily play it shows a reminder with
        // "7", and a second check after OK adds no dialog.
        AddictionController c = AddictionController.getInstance();
        played(7 * h); // the three-hour tip is past, the six-hour one due
        store("aa-strict", 7 * h);
        tracker.startTiming("aa-strict");
        c.checkPlayTime();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertEquals(s.app.getString(R.string.kwai_certification_relax_tip_unreal_name, "7"), text(tip, R.id.tip_tv));
        tip.findViewById(R.id.ok_tv).performClick();
        c.checkPlayTime();
        assertEquals(1, ShadowDialog.getShownDialogs().size());

        // At 8h plus one minute of daily play the block with "8" appears; OK logs out once, and
        // login is refused until the stored day drops back to 7h.
        store("aa-strict", 8 * h + 60000);
        tracker.startTiming("aa-strict");
        c.checkPlayTime();
        Dialog block = ShadowDialog.getLatestDialog();
        assertEquals(s.app.getString(R.string.kwai_certification_relax_tip_one_day_unreal_name, "8"), text(block, R.id.tip_tv));
        block.findViewById(R.id.ok_tv).performClick();
        assertEquals(1, logouts);
        assertFalse(api.canLoginByAntiAddicition(game.get()));
        store("aa-strict", 7 * h);
        assertTrue(api.canLoginByAntiAddicition(game.get()));
    }

    @Test
    public void aNewDayLiftsYesterdaysBlockAndDropsItsPlayTime() throws Exception {
        // A plain hour in milliseconds, because the record below is written as raw JSON.
        long h = 3600000;
        String user = "aa-day";
        // Both users start with a block, the allowed flag cleared and a long-past last date; the
        // first user also has an old seven-hour record and a logout time of now.
        AppUtils.saveLevel(s.app, user, "TOTAL_FORCE", CH);
        AppUtils.saveAllowedFlag(s.app, user, false, CH);
        AppUtils.saveLastDate(s.app, user, "20000101", CH);
        AppUtils.saveLevel(s.app, "aa-day-2", "TOTAL_FORCE", CH);
        AppUtils.saveAllowedFlag(s.app, "aa-day-2", false, CH);
        AppUtils.saveLastDate(s.app, "aa-day-2", "20000101", CH);
        AppUtils.saveRecordJson(s.app, user, "{\"date\":\"20000101\",\"play_time\":" + 7 * h + "}", CH);
        AppUtils.saveLogoutTime(s.app, user, System.currentTimeMillis(), CH);
        session(user, false);
        // The past last date lifts the block despite the fresh logout time: login is allowed, the
        // level is NORMAL, the total is 0 and the flag is set again, all without reporting a
        // level.
        assertTrue(api.canLoginByAntiAddicition(game.get()));
        manager.checkStatus();
        assertEquals("NORMAL", api.getAddictionInfo().level);
        assertEquals(0, api.getAddictionInfo().totalTime);
        assertTrue(AppUtils.getAllowedFlag(s.app, user, CH));
        assertTrue(levels.isEmpty());

        // another user's block from yesterday is lifted too, after the first one's reset today
        session("aa-day-2", false);
        manager.checkStatus();
        assertEquals("NORMAL", api.getAddictionInfo().level);
        assertTrue(levels.isEmpty());

        // the same day a stored block holds and is told again
        AppUtils.saveLevel(s.app, user, "TOTAL_FORCE", CH);
        AppUtils.saveAllowedFlag(s.app, user, false, CH);
        session(user, false);
        // A block saved on the current day stays in force even with zero single time, and it is
        // reported to the listener.
        assertEquals("TOTAL_FORCE", check(0, h));
        assertEquals(Arrays.asList("TOTAL_FORCE"), levels);
    }
}
