/*
 * Counts play time with a java.util.Timer. Each tick adds one unit to the session time and to
 * today's DailyPlayRecord, saves the record at most once per store interval, and then asks
 * AntiAddictionManager to check status. startTiming loads today's record under a key and starts
 * ticking. pauseTiming and resumeTiming stop and restart the timer but keep the counters, while
 * endTiming saves the record and clears everything. The tick runs on the Timer's own thread, and
 * the getters read the fields it writes.
 */
package com.kwai.opensdk.certification.antiaddiction;

import android.text.TextUtils;

import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.antiaddiction.model.DailyPlayRecord;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.Logger;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * <code>PlayTimeTracker</code> 负责维护当前游戏记录的计时器和与存储相关的功能。
 */
public class PlayTimeTracker {

    private static PlayTimeTracker instance = new PlayTimeTracker();

    public static PlayTimeTracker getInstance() {
        return instance;
    }


    /**
     * 游戏启动的单场游戏时长
     */
    private long singlePlayTime = 0L;
    /**
     * 游戏启动的单天游戏时长
     */
    private DailyPlayRecord currentRecord;
    /**
     * 定时器
     */
    private Timer timer;
    private TimerTask timerTask;

    /**
     * 本地记录的Key值
     */
    private String recordKey;

    private long lastStoreTime;

    private PlayTimeTracker() {
    }

    /**
     * Returns the stored record for the key only if it is today's; a missing, unparsable or older
     * record gives null. Tracker state is not touched.
     */
    public static DailyPlayRecord readRecord(String recordKey) {
        String recordJson = AppUtils.getRecordJson(CertificationManager.getContext(), recordKey, CertificationManager.gameChannel);
        if (!TextUtils.isEmpty(recordJson)) {
            try {
                JSONObject jsonObject = new JSONObject(recordJson);
                DailyPlayRecord dailyPlayRecord = new DailyPlayRecord(jsonObject);
                if (dailyPlayRecord.isToday()) {
                    return dailyPlayRecord;
                }
            } catch (Exception error) {
                Logger.e("GamingTimer", " readUserPlayGameTime error");
            }
        }
        return null;
    }

    /**
     * 创建一个定时器
     *
     * @return 一个定时器
     */
    private Timer createTimer() {
        // Kept in the field so that cancelTimer can stop it later.
        timer = new Timer();
        return timer;
    }

    /**
     * 创建一个定时任务
     *
     * @return 一个定时任务
     */
    private TimerTask createTimerTask() {
        timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each tick adds 1000 * UNIT ms, the same as the schedule period; with UNIT 60,
                // every minute adds 60,000 ms.
                singlePlayTime += 1000 * Constant.getUNIT();
                if (currentRecord == null) {
                    currentRecord = new DailyPlayRecord();
                    currentRecord.updateDate();
                }
                // At a day rollover the record restarts at one tick instead of continuing to add
                // to yesterday's total.
                if (!currentRecord.isToday()) {
                    currentRecord.updateDate();
                    currentRecord.setPlayTime(1000 * Constant.getUNIT());
                } else {
                    currentRecord.setPlayTime(currentRecord.getPlayTime() + 1000 * Constant.getUNIT());
                }
                // Uses the wall clock, not TimeProvider; with UNIT 60 the record is saved at most
                // once every 300,000 ms.
                if (System.currentTimeMillis() - lastStoreTime >= Constant.getStoreInterval()) {
                    saveRecord();
                }
                Logger.log("AntiAddiction", "" + singlePlayTime);
                Logger.d("GamingTimer", "total:" + getTotalPlayTime() * 1.0f / Constant.getOneHour() + " single:" + singlePlayTime * 1.0f / Constant.getOneHour());
                AntiAddictionManager.getInstance().checkStatus();
            }
        };
        return timerTask;
    }

    /**
     * A cancelled java.util.Timer cannot schedule again, so both fields are set to null and
     * createTimer builds a new one.
     */
    private void cancelTimer() {
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * If storage holds nothing for today, the current in-memory record is kept unchanged.
     */
    private void loadRecord() {
        String recordJson = AppUtils.getRecordJson(CertificationManager.getContext(), recordKey, CertificationManager.gameChannel);
        if (!TextUtils.isEmpty(recordJson)) {
            try {
                JSONObject jsonObject = new JSONObject(recordJson);
                DailyPlayRecord dailyPlayRecord = new DailyPlayRecord(jsonObject);
                if (dailyPlayRecord.isToday()) {
                    currentRecord = dailyPlayRecord;
                }
            } catch (Exception error) {
                Logger.e("GamingTimer", " readUserPlayGameTime error");
            }
        }
    }

    /**
     * Always writes a record dated today; if there is no record for today, it stores zero play
     * time.
     */
    private void saveRecord() {
        long playTime = 0;
        if (currentRecord != null && currentRecord.isToday()) {
            playTime = currentRecord.getPlayTime();
        }
        DailyPlayRecord dailyPlayRecord = new DailyPlayRecord();
        dailyPlayRecord.updateDate();
        dailyPlayRecord.setPlayTime(playTime);
        AppUtils.saveRecordJson(CertificationManager.getContext(), recordKey, dailyPlayRecord.toJson().toString(), CertificationManager.gameChannel);
        lastStoreTime = System.currentTimeMillis();
    }

    /**
     * 启动定时
     *
     * @param recordKey 本地记录用的Key值
     */
    public void startTiming(String recordKey) {
        Logger.log("AntiAddiction", "startTiming");
        this.recordKey = recordKey;
        loadRecord();
        cancelTimer();
        // The first tick comes after one full period, so time shorter than one unit is never
        // counted.
        createTimer().schedule(createTimerTask(), Constant.getUNIT() * 1000, Constant.getUNIT() * 1000);
    }

    /**
     * 停止当前计时，并将时长数据保存到本地
     */
    public void endTiming() {
        Logger.log("AntiAddiction", "endTiming");
        cancelTimer();
        saveRecord();
        singlePlayTime = 0L;
        currentRecord = null;
        // The key is cleared, so any save before the next startTiming uses an empty key.
        recordKey = "";
        // Setting this to now delays the next periodic save by one store interval.
        lastStoreTime = System.currentTimeMillis();
    }

    /**
     * 暂停当前计时，并将时长数据保存到本地
     */
    public void pauseTiming() {
        Logger.log("AntiAddiction", "pauseTiming");
        // The session time and the record are kept, so resumeTiming continues from the same
        // totals.
        cancelTimer();
        saveRecord();
    }

    /**
     * 继续上次的计时
     */
    public void resumeTiming() {
        Logger.log("AntiAddiction", "resumeTiming");
        cancelTimer();
        // Does not reload the record; the key and the counters from before the pause stay in use.
        createTimer().schedule(createTimerTask(), Constant.getUNIT() * 1000, Constant.getUNIT() * 1000);
    }

    /**
     * 获取当前游戏的已游玩时长
     *
     * @return 返回单场游戏的已游玩时长
     */
    public long getSinglePlayTime() {
        return singlePlayTime;
    }

    /**
     * 获取当前游戏的已游玩时长
     *
     * @return 返回当天游戏的总已游玩时
     */
    public long getTotalPlayTime() {
        // Returns 0 when there is no record or when the record is from an earlier day, even if the
        // rollover tick has not yet happened.
        if (currentRecord != null && currentRecord.isToday()) {
            return currentRecord.getPlayTime();
        } else {
            return 0;
        }
    }
}
