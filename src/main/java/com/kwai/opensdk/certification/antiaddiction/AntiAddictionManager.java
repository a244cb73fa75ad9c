/*
 * Runs the anti-addiction flow by swapping the current AntiAddictionState on init, on foreground
 * changes, on network context and on release, while PlayTimeTracker ticks call checkStatus. On
 * each tick, either the adult or the soft controller checks play time on the main thread, or
 * updateStatus runs on the caller's thread and derives a level from the total and session play
 * time. The level, allowed flag, last date and offline time are stored per user and game channel
 * through AppUtils. Level changes are reported to the GamingStatusListener. Once isAllowed is
 * false, the level stays fixed until forceOffline, resetOffline or a new day allows play again.
 */
package com.kwai.opensdk.certification.antiaddiction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.opensdk.certification.AddictionInfo;
import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.CertificationRequester;
import com.kwai.opensdk.certification.CertificationResult;
import com.kwai.opensdk.certification.antiaddiction.control.AddictionController;
import com.kwai.opensdk.certification.antiaddiction.control.SoftAddictionController;
import com.kwai.opensdk.certification.antiaddiction.state.AntiAddictionState;
import com.kwai.opensdk.certification.antiaddiction.state.IdentityCheckState;
import com.kwai.opensdk.certification.antiaddiction.state.IdleState;
import com.kwai.opensdk.certification.antiaddiction.state.OnlineState;
import com.kwai.opensdk.certification.antiaddiction.state.PlayTimeState;
import com.kwai.opensdk.certification.antiaddiction.state.RealNameState;
import com.kwai.opensdk.certification.antiaddiction.state.ReportState;
import com.kwai.opensdk.certification.antiaddiction.state.StartState;
import com.kwai.opensdk.common.ActivityTracker;
import com.kwai.opensdk.common.TimeProvider;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * <code>AntiAddictionManager</code> 用来进行防沉迷核心逻辑的调度，而防沉迷处理逻辑由不同的<code>AntiAddictionState</code>子类进行实现。
 */

public class AntiAddictionManager {

    /**
     * Eagerly created singleton; all callers share this one instance and its state.
     */
    private static AntiAddictionManager instance = new AntiAddictionManager();

    /**
     * Bound to the main looper, so checkStatus and release cleanup run on the UI thread no matter
     * which thread posts them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean isOnline = true;
    private String userId;
    /**
     * When true, each tick is handed to the controllers on the main thread; when false,
     * updateStatus runs directly on the timer thread.
     */
    private boolean checkOnMainThread = true;
    /**
     * When false, updateStatus stops right after loading and no new level is derived.
     */
    private boolean isAllowed = true;
    /**
     * Zero means the offline time has not been loaded yet, and updateStatus then reads the stored
     * value.
     */
    private long offlineTime;
    private AddictionInfo addictionInfo = new AddictionInfo();

    private AntiAddictionManager() {

    }

    public static AntiAddictionManager getInstance() {
        return instance;
    }

    /**
     * 当前的状态处理器<code>AntiAddictionState</code>
     */
    private AntiAddictionState state = new RealNameState(this);

    /**
     * 设置新的状态处理器<code>AntiAddictionState</code>
     */
    public void setState(AntiAddictionState state) {
        // The field is assigned before enter(), so any transition the new state makes from enter()
        // starts from it.
        this.state = state;
        Logger.log("AntiAddiction", " 当前的状态：" + state.getClass().getName());
        this.state.enter();
    }

    private ActivityTracker.ForegroundListener statusCallback = new ActivityTracker.ForegroundListener() {
        @Override
        public void onForegroundChanged(boolean isForeground, int startMode, long foregroundDurationInMills, Activity topActivity) {
            // Recorded before the ConfigReporter check, so isOnline() follows the foreground even
            // when the flow is disabled.
            isOnline = isForeground;
            if (!ConfigReporter.isEnabled()) {
                return;
            }
            if (isForeground) {
                state.transitionTo(new IdentityCheckState(AntiAddictionManager.this));
            } else {
                state.transitionTo(new IdleState(AntiAddictionManager.this));
            }

        }
    };


    /**
     * 外部方法，用来传入实名认证相关的参数信息
     *
     * @param appId  游戏的应用Id
     * @param userId 用户Id
     * @param token  唯一标识用户的Token
     */
    public void init(final String appId, final String userId, final String token) {
        this.userId = userId;
        // Each init adds the listener; release is the matching call that removes it.
        ActivityTracker.getInstance().addListener(statusCallback);
        // The certification query runs only when nothing is cached for this user, and it runs in
        // the background through AsyncTask's serial executor.
        CertificationResult result = CertificationManager.getCertificationInfo(userId);
        if (result == null) {
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    CertificationRequester.queryUserCertification(CertificationManager.getContext(), appId, userId, token);
                }
            });
        }
        if (ConfigReporter.isEnabled()) {
            // A fresh AddictionInfo has an empty level and a zero offline time, so the next
            // updateStatus reloads this user's persisted level, date and offline time.
            addictionInfo = new AddictionInfo();
            // Zero makes updateStatus reload the stored offline time on its next run.
            offlineTime = 0;
            state.transitionTo(new OnlineState(this));
        }
    }

    public void setCheckOnMainThread(boolean checkOnMainThread) {
        this.checkOnMainThread = checkOnMainThread;
    }

    /**
     * Changes the time scale without losing the session. Timing is paused first, which cancels the
     * tick and saves the record, and then resumed with the new period. Both pause and resume
     * happen only when the session has counted time. For example, test mode with timeUnit 1 makes
     * one hour 60,000 ms, so six minutes of play reach the 6 h total limit.
     */
    public void setTimeUnit(boolean isTestMode, int timeUnit) {
        if (PlayTimeTracker.getInstance().getSinglePlayTime() > 0) {
            PlayTimeTracker.getInstance().pauseTiming();
        }
        if (isTestMode) {
            Constant.UNIT = timeUnit;
        } else {
            // Outside test mode the scale is always restored to 60, and the timeUnit argument is
            // ignored.
            Constant.UNIT = 60;
        }
        AddictionController.getInstance().resetLimits();
        SoftAddictionController.getInstance().resetLimits();
        if (PlayTimeTracker.getInstance().getSinglePlayTime() > 0) {
            PlayTimeTracker.getInstance().resumeTiming();
        }
    }

    /**
     * 游戏可以继续的判断方法
     *
     * @return 游戏是否可以继续
     */
    public boolean checkPlayable(Activity activity) {
        if (!ConfigReporter.isEnabled()) {
            // When ConfigReporter is disabled, play is always permitted.
            return true;
        }

        // An adult record is checked by AddictionController, any other by SoftAddictionController.
        if (AppUtils.isAdultRecord(CertificationManager.getContext(), userId, CertificationManager.gameChannel)) {
            return AddictionController.getInstance().canPlay(activity);
        } else {
            return SoftAddictionController.getInstance().canPlay(activity);
        }
    }

    /**
     * 释放防沉迷相关资源，并改变处理<code>AntiAddictionState</code>到结束状态。
     */
    public void release() {
        // The listener is removed first so that no foreground change can move the state after
        // ReportState.
        ActivityTracker.getInstance().removeListener(statusCallback);
        state.transitionTo(new ReportState(this));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AddictionController.getInstance().clearReminded();
                SoftAddictionController.getInstance().clearReminded();
                // The same lock as updateStatus and forceOffline; the null level makes the next
                // updateStatus reload the stored level.
                synchronized (AntiAddictionManager.this) {
                    addictionInfo.level = null;
                }
            }
        });
    }

    public void updateStateByContext(Context applicationContext, Intent intent) {
        if (!ConfigReporter.isEnabled()) {
            return;
        }
        // No active network leads to PlayTimeState, and any active network leads to StartState.
        if (NetworkUtils.getActiveNetworkInfo(applicationContext) == null) {
            state.transitionTo(new PlayTimeState(this));
        } else {
            state.transitionTo(new StartState(this));
        }
    }

    /**
     * Called from the timer thread once per tick.
     */
    void checkStatus() {
        if (checkOnMainThread) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // A user with no cached certification counts as a minor, so the soft
                    // controller handles them.
                    boolean isAdult = false;
                    CertificationResult certificationResult = CertificationManager.getCertificationInfo(userId);
                    if (certificationResult != null) {
                        isAdult = certificationResult.isAdult();
                    }
                    if (isAdult) {
                        AddictionController.getInstance().checkPlayTime();
                    } else {
                        SoftAddictionController.getInstance().checkPlayTime();
                    }
                }
            });
        } else {
            updateStatus();
        }
    }

    /**
     * Synchronized with forceOffline, resetOffline and the release cleanup, so the level and
     * offline time change under one lock. Allowed is re-read from storage on every call.
     */
    private synchronized void updateStatus() {
        addictionInfo.totalTime = PlayTimeTracker.getInstance().getTotalPlayTime();
        addictionInfo.singleTime = PlayTimeTracker.getInstance().getSinglePlayTime();
        CertificationResult certificationResult = CertificationManager.getCertificationInfo(userId);
        addictionInfo.isAdult = certificationResult != null && certificationResult.isAdult();
        isAllowed = AppUtils.getAllowedFlag(CertificationManager.getContext(), userId, CertificationManager.gameChannel);
        // An empty level means this is the first run after init or release, so the stored level
        // and the day rollover are applied only then.
        if (TextUtils.isEmpty(addictionInfo.level)) {
            addictionInfo.level = AppUtils.getLevel(CertificationManager.getContext(), userId, CertificationManager.gameChannel);
            if (TextUtils.isEmpty(addictionInfo.level)) {
                addictionInfo.level = "NORMAL";
            }
            // The date comes from TimeProvider's time and is formatted in the default time zone.
            String dateStr = new SimpleDateFormat("yyyyMMdd").format(new Date(TimeProvider.getInstance().getCurrentTime(false)));
            // On this user's first check of a new day the level and allowed flag reset and the
            // date is persisted. Otherwise a previous day's block would carry over.
            if (!dateStr.equals(AppUtils.getLastDate(CertificationManager.getContext(), userId, CertificationManager.gameChannel))) {
                addictionInfo.level = "NORMAL";
                isAllowed = true;
                AppUtils.saveAllowedFlag(CertificationManager.getContext(), userId, isAllowed, CertificationManager.gameChannel);
                AppUtils.saveLevel(CertificationManager.getContext(), userId, addictionInfo.level, CertificationManager.gameChannel);
                AppUtils.saveLastDate(CertificationManager.getContext(), userId, dateStr, CertificationManager.gameChannel);
            }
            // A restored block that is still not allowed is reported again, so the game sees it
            // after a restart.
            if (!addictionInfo.level.equals("NORMAL")) {
                GamingStatusListener gamingStatusListener = CertificationManager.getGamingStatusListener();
                if (gamingStatusListener != null) {
                    if (!isAllowed) {
                        gamingStatusListener.onStatusChange(addictionInfo.level, addictionInfo);
                    }
                }
            }
        }

        if (!isAllowed) {
            return;
        }

        // If nothing has been stored, offlineTime stays zero and is read again on the next run.
        if (offlineTime == 0) {
            offlineTime = AppUtils.getOfflineTime(CertificationManager.getContext(), userId, CertificationManager.gameChannel);
        }
        long curTime = TimeProvider.getInstance().getCurrentTime(false);

        String nextLevel = "NORMAL";
        if ("OFFLINE".equals(addictionInfo.level)) {
            // Rest is over, so the level goes back toward NORMAL and a new offline stamp is saved.
            // Otherwise the remaining rest is computed: with a rest of 900,000, an offline time of
            // 1,000,000 and a current time of 1,300,000, 600,000 remains.
            if (curTime - offlineTime > Constant.getRestTime()) {
                addictionInfo.restTime = Constant.getRestTime();
                saveOfflineTime();
            } else {
                addictionInfo.restTime = Constant.getRestTime() + offlineTime - curTime;
                nextLevel = "OFFLINE";
            }
        }

        if ("NORMAL".equals(nextLevel)) {
            // The limit is only hit on an exact hour boundary, which works because ticks add 1/60
            // of an hour. A minor is forced at every whole hour from 6 h. An adult from 8 h is
            // forced only at 8 h and at 16 h or more; hours 9 to 15 are only logged.
            if (addictionInfo.totalTime >= (addictionInfo.isAdult ? (8 * Constant.getOneHour()) : (6 * Constant.getOneHour()))) {
                if (addictionInfo.totalTime % Constant.getOneHour() == 0) {
                    long hour = addictionInfo.totalTime / Constant.getOneHour();
                    if (!addictionInfo.isAdult || hour == 8 || hour >= 16) {
                        nextLevel = "TOTAL_FORCE";
                    } else {
                        Logger.e("AntiAddictionSystem", "hour:" + hour);
                    }
                }
            }
        }
        if ("NORMAL".equals(nextLevel)) {
            // Adults get SINGLE_WARN at 3, 6, 9 h and so on. Minors hit a boundary at a whole hour
            // or a multiple of 1.5 h: 5,400,000 ms (1.5 h) gives SINGLE_WARN, and 7,200,000 ms (2
            // h) or later boundaries give SINGLE_FORCE.
            if (addictionInfo.singleTime >= Constant.getOneHour() * (addictionInfo.isAdult ? 3 : 1.5)) {
                if (addictionInfo.singleTime % Constant.getOneHour() == 0 || (!addictionInfo.isAdult && addictionInfo.singleTime % (Constant.getOneHour() * 1.5f) == 0)) {
                    float hour = addictionInfo.singleTime * 1.0f / Constant.getOneHour();
                    if (addictionInfo.isAdult) {
                        if (hour % 3 == 0) {
                            nextLevel = "SINGLE_WARN";
                        }
                    } else {
                        if (hour >= 2) {
                            nextLevel = "SINGLE_FORCE";
                        } else if (hour >= 1.5) {
                            nextLevel = "SINGLE_WARN";
                        }
                    }
                }
            }
        }
        // The listener is told only when the level really changes. Any level other than NORMAL
        // also clears and stores isAllowed, which stops later runs at the early return.
        if (!addictionInfo.level.equals(nextLevel)) {
            addictionInfo.level = nextLevel;
            if (!"NORMAL".equals(nextLevel)) {
                isAllowed = false;
                AppUtils.saveAllowedFlag(CertificationManager.getContext(), userId, isAllowed, CertificationManager.gameChannel);
            }
            Logger.d("AntiAddictionSystem", "status change:" + addictionInfo.level);
            AppUtils.saveLevel(CertificationManager.getContext(), userId, addictionInfo.level, CertificationManager.gameChannel);
            GamingStatusListener gamingStatusListener = CertificationManager.getGamingStatusListener();
            if (gamingStatusListener != null) {
                gamingStatusListener.onStatusChange(addictionInfo.level, addictionInfo);
            }
        }
    }

    /**
     * Stamps the current TimeProvider time as the start of the rest and stores it.
     */
    private void saveOfflineTime() {
        offlineTime = TimeProvider.getInstance().getCurrentTime(false);
        AppUtils.saveOfflineTime(CertificationManager.getContext(), userId, offlineTime, CertificationManager.gameChannel);
    }

    private void markAllowed() {
        isAllowed = true;
        AppUtils.saveAllowedFlag(CertificationManager.getContext(), userId, isAllowed, CertificationManager.gameChannel);
    }

    public boolean isOnline() {
        return isOnline;
    }

    public String getUserId() {
        return userId;
    }

    public Handler getHandler() {
        return mainHandler;
    }

    /**
     * Always restarts the rest clock. Only from SINGLE_FORCE or TOTAL_FORCE does it switch to
     * OFFLINE with a full rest, and it allows play again so that later runs count the rest down
     * and return to NORMAL.
     */
    public synchronized void forceOffline() {
        saveOfflineTime();
        if ("SINGLE_FORCE".equals(addictionInfo.level) || "TOTAL_FORCE".equals(addictionInfo.level)) {
            addictionInfo.level = "OFFLINE";
            addictionInfo.restTime = Constant.getRestTime();
            AppUtils.saveLevel(CertificationManager.getContext(), userId, addictionInfo.level, CertificationManager.gameChannel);
            markAllowed();
        }
    }

    /**
     * Restarts the rest from now and allows play again without changing the level; the next
     * updateStatus derives the level anew.
     */
    public synchronized void resetOffline() {
        saveOfflineTime();
        markAllowed();
    }

    /**
     * Returns the same instance that updateStatus changes in place.
     */
    public AddictionInfo getAddictionInfo() {
        return addictionInfo;
    }
}
