/*
 * Applies a lighter variant of the same limit flow with double-valued limits of 1.5, 2 and 6
 * hours. canPlay refuses login when today's saved total passes two hours within the rest period,
 * and checkPlayTime walks an ordered list of rules, showing at most one TipDialog per call. Two
 * booleans replace the per-threshold map, so the 1.5-hour reminder and the two-hour session dialog
 * each appear once until clearReminded resets them. Dialogs created with saveOffline store the
 * current time as the logout time that later rest-time checks compare against.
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

public class SoftAddictionController {
    private static SoftAddictionController instance = new SoftAddictionController();
    /**
     * Limits are doubles so fractional hours such as 1.5 can be expressed; the long play times are
     * widened to double when compared with them.
     */
    public static double firstLimit = Constant.getOneHour() * 1.5;
    public static double secondLimit = Constant.getOneHour() * 2;
    public static double thirdLimit = Constant.getOneHour() * 6;
    /**
     * Only firstLimit is listed, and firstReminded guards every entry, so the loop can fire once
     * in total.
     */
    public static double[] limits = new double[]{firstLimit};
    public static double hourMillis = Constant.getOneHour();
    public static double restTime = Constant.getRestTime();
    private TipDialog dialog;
    /**
     * Set when a dialog is requested and cleared by its callback; rules guarded by it stay silent
     * while one is up.
     */
    private boolean dialogShowing = false;

    private boolean firstReminded = false;
    private boolean secondReminded = false;

    private SoftAddictionController() {
    }

    public static SoftAddictionController getInstance() {
        return instance;
    }

    /**
     * Dismisses and drops any visible dialog before building the new one, so one TipDialog is on
     * screen at a time. Its callback only clears state, with no logout.
     */
    private void showTipDialog(int type, String param) {
        dialogShowing = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        dialog = new TipDialog(ActivityTracker.getInstance().getCurrentActivity())
                .setTip(type, param, CertificationManager.isRealNameVerified())
                .setCancelCallback(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialogShowing = false;
                        SoftAddictionController.this.dialog = null;
                    }
                });
        dialog.show();
    }

    private void showTipDialog(int type, String param, final boolean saveOffline) {
        showTipDialog(ActivityTracker.getInstance().getCurrentActivity(), type, param, saveOffline);
    }

    /**
     * OK-only dialog. On OK it may save the current time as the logout time, clears the showing
     * flag, calls the listener's logout and then releases the dialog reference.
     */
    private void showTipDialog(final Activity activity, int type, String param, final boolean saveOffline) {
        dialogShowing = true;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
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
                        dialogShowing = false;
                        if (CertificationManager.getGamingStatusListener() != null) {
                            CertificationManager.getGamingStatusListener().logout();
                        }
                        SoftAddictionController.this.dialog = null;
                    }
                }).setConfirmOnly(true);
        dialog.show();
    }


    /**
     * Login check: if today's saved record is above two hours and the saved logout is less than
     * restTime ago, it posts a type 3 dialog to the handler and returns false. Otherwise, or while
     * a dialog is showing, it returns true.
     */
    public boolean canPlay(final Activity activity) {
        // 检查累计时间
        DailyPlayRecord record = PlayTimeTracker.readRecord(AntiAddictionManager.getInstance().getUserId());
        if (record != null && record.isToday()) {
            // 距上次下线未超过休息时间
            if ((TimeProvider.getInstance().getCurrentTime(false) -
                    AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                            CertificationManager.gameChannel)) < SoftAddictionController.restTime) {
                if (!dialogShowing) {
                    // 玩家今日累计游戏超过限制且休息时间不足，禁止登录
                    if (record.getPlayTime() > secondLimit) {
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
     * Recomputes all limits from Constant's current values and rebuilds limits around the new
     * firstLimit.
     */
    public void resetLimits() {
        firstLimit = Constant.getOneHour() * 1.5;
        secondLimit = Constant.getOneHour() * 2;
        thirdLimit = Constant.getOneHour() * 6;
        limits = new double[]{firstLimit};
        hourMillis = Constant.getOneHour();
        restTime = Constant.getRestTime();
    }


    public void checkPlayTime() {
        Logger.log("AntiAddictionSystem", " onGamingTimer " + "单次登录的游戏时间" + PlayTimeTracker.getInstance().getSinglePlayTime() + " ： " + "今日游戏时长时间:" + PlayTimeTracker.getInstance().getTotalPlayTime());
        // Gate: continue if the session exceeds 1.5 hours or today's total exceeds two. For
        // example, a one-hour session with a three-hour daily total passes through the second
        // test.
        boolean exceedSinglePlayTime = (PlayTimeTracker.getInstance().getSinglePlayTime() > firstLimit) || (PlayTimeTracker.getInstance().getTotalPlayTime() > secondLimit) || (PlayTimeTracker.getInstance().getTotalPlayTime() > thirdLimit);

        if (exceedSinglePlayTime) {
            if (CertificationManager.getGamingStatusListener() != null) {
                // 用户正在游戏中时不提示
                if (CertificationManager.getGamingStatusListener().userIsPlayGaming()) {
                    return;
                }
                // 检查单次是否需要提示，仅提示一次
                for (double limit : limits) {
                    // The text is the fixed "1.5", not derived from the measured time.
                    if (PlayTimeTracker.getInstance().getSinglePlayTime() > limit && !firstReminded) {
                        firstReminded = true;
                        showTipDialog(0, "1.5");
                        return;
                    }
                }
                // Session past two hours: a type 1 dialog that saves the logout time, shown once
                // per clearReminded cycle. Because it returns early, the rest-time rules below
                // wait for a later call.
                if (PlayTimeTracker.getInstance().getSinglePlayTime() > secondLimit && !secondReminded) {
                    secondReminded = true;
                    showTipDialog(1, String.valueOf((int) (PlayTimeTracker.getInstance().getSinglePlayTime() / hourMillis)), true);
                    return;
                }
                // 累计游戏时间超过限制，且休息时间内再次游戏，禁止玩游戏
                if ((TimeProvider.getInstance().getCurrentTime(false) -
                        AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                                CertificationManager.gameChannel)) < SoftAddictionController.restTime) {
                    if (!dialogShowing) {
                        if (PlayTimeTracker.getInstance().getTotalPlayTime() > secondLimit) {
                            showTipDialog(2, String.valueOf((int) (PlayTimeTracker.getInstance().getTotalPlayTime() / hourMillis)), false);
                            return;
                        }
                    }
                }
                // Past six hours in total, it prompts and saves again only when the last logout is
                // more than one hour plus restTime ago, e.g. more than two hours with a one-hour
                // rest.
                if (PlayTimeTracker.getInstance().getTotalPlayTime() > thirdLimit &&
                        (TimeProvider.getInstance().getCurrentTime(false) -
                                AppUtils.getLogoutTime(CertificationManager.getContext(), AntiAddictionManager.getInstance().getUserId(),
                                        CertificationManager.gameChannel)) > hourMillis + SoftAddictionController.restTime &&
                        !dialogShowing) {
                    showTipDialog(1, String.valueOf((int) (PlayTimeTracker.getInstance().getTotalPlayTime() / hourMillis)), true);
                    return;
                }
            }
        }
    }

    /**
     * Allows both one-time session dialogs to appear again.
     */
    public void clearReminded() {
        firstReminded = false;
        secondReminded = false;
    }
}
