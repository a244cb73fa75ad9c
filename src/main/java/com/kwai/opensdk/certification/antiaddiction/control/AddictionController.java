/*
 * Enforces play-time limits for one user by comparing session and daily totals from
 * PlayTimeTracker, and the stored logout time, against hour-based thresholds, then showing a
 * TipDialog. canPlay runs at login against the saved daily record. checkPlayTime is meant to be
 * called repeatedly during play; it stops at the first rule that fires, so each call shows at most
 * one dialog. The dialogShowing flag and the reminded map are shared by both paths and persist
 * across calls, and dialogs that save a logout time feed the rest-time checks of later calls.
 */
package com.kwai.opensdk.certification.antiaddiction.control;

import android.app.Activity;
import android.content.DialogInterface;

import com.kwai.opensdk.certification.CertificationManager;
import com.kwai.opensdk.certification.antiaddiction.AntiAddictionManager;
import com.kwai.opensdk.certification.antiaddiction.Constant;
import com.kwai.opensdk.certification.antiaddiction.PlayTimeTracker;
import com.kwai.opensdk.certification.antiaddiction.dialog.TipDialog;
import com.kwai.opensdk.certification.antiaddiction.model.DailyPlayRecord;
import com.kwai.opensdk.common.ActivityTracker;
import com.kwai.opensdk.common.TimeProvider;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.Logger;

import java.util.HashMap;
import java.util.Map;

public class AddictionController {
    /**
     * Created eagerly; the constructor is private, so getInstance is the only way to reach it.
     */
    private static AddictionController instance = new AddictionController();

    /**
     * Thresholds are static and computed from Constant when the class loads; resetLimits
     * recomputes them later.
     */
    public static long threeHourLimit = Constant.getOneHour() * 3;
    public static long sixteenHourLimit = Constant.getOneHour() * 16;
    public static long eightHourLimit = Constant.getOneHour() * 8;
    /**
     * Single-session reminder points checked in checkPlayTime, at three and six hours; each is
     * shown at most once until clearReminded runs.
     */
    public static long[] hourLimits = {AddictionController.threeHourLimit, Constant.getOneHour() * 6};
    public static long hourMillis = Constant.getOneHour();
    /**
     * Minimum gap between the stored logout time and now before play is allowed again after a
     * daily limit.
     */
    public static double restTime = Constant.getRestTime();

    private TipDialog dialog;

    /**
     * True from the moment a dialog is requested until its callback runs; checks guarded by it
     * skip repeat prompts while one is up.
     */
    private boolean dialogShowing = false;

    /**
     * Keys are the hourLimits values already reminded; a present key suppresses further reminders
     * for that threshold.
     */
    private Map<Long, Boolean> reminded = new HashMap<>(2);

    private AddictionController() {

    }

    public static AddictionController getInstance() {
        return instance;
    }

    /**
     * Reminder dialog with no logout: it closes any visible dialog first, so only one is on
     * screen, and its callback only clears the showing state. It attaches to whatever activity
     * ActivityTracker reports as current.
     */
    private void showTipDialog(int type, String param) {
        dialogShowing = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        dialog = new TipDialog(ActivityTracker.getInstance().getCurrentActivity())
                .setTip(type, param, CertificationManager.isRealNameVerified())
                .setCancelCallback(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                        AddictionController.this.dialog = null;
                    }
                });
        dialog.show();
    }

    private void showTipDialog(int type, String param, final boolean saveOffline) {
        showTipDialog(ActivityTracker.getInstance().getCurrentActivity(), type, param, saveOffline);
    }

    /**
     * Confirm-only dialog whose callback runs when OK is tapped. It may store the current time as
     * the logout time for this user and channel, then clears the showing state and asks the
     * gaming-status listener to log out. The stored time is what later rest-time checks measure
     * against.
     */
    private void showTipDialog(final Activity activity, int type, String param, final boolean saveOffline) {
        dialogShowing = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new TipDialog(activity)
                .setTip(type, param, CertificationManager.isRealNameVerified())
                .setCancelCallback(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (saveOffline) {
                            AppUtils.saveLogoutTime(CertificationManager.getContext(),
                                    AntiAddictionManager.getInstance().getUserId(),
                                    TimeProvider.getInstance().getCurrentTime(false),
                                    CertificationManager.gameChannel);
                        }
                        AddictionController.this.dialog = null;
                        dialogShowing = false;
                        if (CertificationManager.getGamingStatusListener() != null) {
                            CertificationManager.getGamingStatusListener().logout();
                        }
                    }
                }).setConfirmOnly(true);
        dialog.show();
    }


    /**
     * Returns false and schedules a type 3 login-failure dialog when today's saved record exceeds
     * eight hours and less than restTime has passed since the saved logout. Every other case
     * returns true, including a missing or older record or a dialog already showing.
     */
    public boolean canPlay(final Activity activity) {
        // 检查累计时间
        DailyPlayRecord record = PlayTimeTracker.readRecord(AntiAddictionManager.getInstance().getUserId());

        if (record != null && record.isToday()) {
            // 距上次下线未超过休息时间
            if ((TimeProvider.getInstance().getCurrentTime(false) -
                    AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                            CertificationManager.gameChannel)) < AddictionController.restTime) {

                if (!dialogShowing) {
                    // 玩家今日累计游戏超过8小时且休息时间不足，禁止登录
                    if (record.getPlayTime() > eightHourLimit) {
                        // The dialog is posted to the manager's handler instead of being shown
                        // inline, so canPlay returns at once. The message shows played hours
                        // rounded down, e.g. 9.7 hours becomes "9".
                        AntiAddictionManager.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                showTipDialog(activity, 3, String.valueOf((int) (record.getPlayTime() / hourMillis)), false);
                            }
                        });
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Rebuilds every threshold from Constant's current values; hourLimits is replaced by a new
     * array.
     */
    public void resetLimits() {
        threeHourLimit = Constant.getOneHour() * 3;
        sixteenHourLimit = Constant.getOneHour() * 16;
        eightHourLimit = Constant.getOneHour() * 8;
        hourLimits = new long[]{threeHourLimit, Constant.getOneHour() * 6};
        hourMillis = Constant.getOneHour();
        restTime = Constant.getRestTime();
    }


    public void checkPlayTime() {
        Logger.log("AntiAddictionSystem", " onGamingTimer " + "单次登录的游戏时间" + PlayTimeTracker.getInstance().getSinglePlayTime() + " ： " + "今日游戏时长时间:" + PlayTimeTracker.getInstance().getTotalPlayTime());
        // Entry gate: nothing below runs unless the session reached three hours or today's total
        // reached sixteen, so the eight-hour rules apply only once one of these holds.
        boolean exceedSinglePlayTime = (PlayTimeTracker.getInstance().getSinglePlayTime() >= threeHourLimit || PlayTimeTracker.getInstance().getTotalPlayTime() >= sixteenHourLimit);

        if (exceedSinglePlayTime) {
            // With no gaming-status listener registered, no rule is checked at all.
            if (CertificationManager.getGamingStatusListener() != null) {
                // 用户正在游戏中时不提示
                if (CertificationManager.getGamingStatusListener().userIsPlayGaming()) {
                    return;
                }
                // 检查单次是否需要提示，每个时长仅提示一次
                for (long hourLimit : hourLimits) {
                    // The quotient equals 1 only while the session lies in [limit, 2×limit). At 4
                    // hours, 4/3 gives 1 for the three-hour limit. At 6.5 hours, 6.5/3 gives 2 and
                    // only 6.5/6 matches, so each threshold fires within its own window.
                    boolean exceedTargetTime = (int) PlayTimeTracker.getInstance().getSinglePlayTime() / hourLimit == 1;
                    if (exceedTargetTime && reminded.get(hourLimit) == null) {
                        reminded.put(hourLimit, true);
                        showTipDialog(0, String.valueOf((int) (PlayTimeTracker.getInstance().getSinglePlayTime() / hourMillis)));
                        return;
                    }
                }
                // 累计游戏时间超过8个小时，且休息时间内再次游戏，禁止玩游戏
                if ((TimeProvider.getInstance().getCurrentTime(false) -
                        AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                                CertificationManager.gameChannel)) < AddictionController.restTime) {
                    if (!dialogShowing) {
                        if (PlayTimeTracker.getInstance().getTotalPlayTime() > eightHourLimit) {
                            showTipDialog(2, String.valueOf((int) (PlayTimeTracker.getInstance().getTotalPlayTime() / hourMillis)), false);
                            return;
                        }
                    }
                }
                // 累计游戏时长超过8个小时，提示并记录下线时间
                if (PlayTimeTracker.getInstance().getTotalPlayTime() > eightHourLimit &&
                        PlayTimeTracker.getInstance().getTotalPlayTime() < eightHourLimit + AddictionController.restTime &&
                        !dialogShowing) {
                    showTipDialog(1, String.valueOf((int) (PlayTimeTracker.getInstance().getTotalPlayTime() / hourMillis)), true);
                    return;
                }
                // 累计游戏时间超过16个小时，且休息时间内再次游戏，禁止玩游戏
                if ((TimeProvider.getInstance().getCurrentTime(false) -
                        AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                                CertificationManager.gameChannel)) < AddictionController.restTime) {
                    if (!dialogShowing) {
                        if (PlayTimeTracker.getInstance().getTotalPlayTime() > sixteenHourLimit) {
                            showTipDialog(2, String.valueOf((int) (PlayTimeTracker.getInstance().getTotalPlayTime() / hourMillis)), false);
                            return;
                        }
                    }
                }
                // 累计游戏时长超过16个小时，且距上次下线已超过休息时间，提示并记录下线时间
                if (PlayTimeTracker.getInstance().getTotalPlayTime() > sixteenHourLimit &&
                        (TimeProvider.getInstance().getCurrentTime(false) -
                                AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                                        CertificationManager.gameChannel)) > hourMillis + AddictionController.restTime &&
                        !dialogShowing) {
                    showTipDialog(1, String.valueOf((int) (PlayTimeTracker.getInstance().getTotalPlayTime() / hourMillis)), true);
                    return;
                }
            }
        }
    }

    /**
     * Lets every hourLimits reminder fire again.
     */
    public void clearReminded() {
        reminded.clear();
    }
}
