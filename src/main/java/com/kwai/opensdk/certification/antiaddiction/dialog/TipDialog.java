/*
 * Full-screen, non-cancelable dialog that shows one anti-addiction message chosen by tip type and
 * real-name status, with the tip string substituted into a localized template. Callers configure
 * it through the chained setters before show(); onCreate reads those fields, so they must be set
 * first. Tapping OK dismisses it and then runs the stored callback, and each creation reports an
 * event with the current session and daily durations.
 */
package com.kwai.opensdk.certification.antiaddiction.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kwai.opensdk.certification.antiaddiction.PlayTimeTracker;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.util.ResourceUtil;

import java.util.HashMap;

public class TipDialog extends Dialog {
    /**
     * 0 selects the session text, 1 the daily text and any other value the logout text; 3 also
     * switches the title.
     */
    private int tipType;
    private String tip;
    private boolean realName;
    /**
     * Invoked only from the OK button; it is not registered as the Dialog's own cancel listener.
     */
    private DialogInterface.OnCancelListener cancelListener;
    /**
     * Affects only the OK label and the reported type.
     */
    private boolean confirmOnly;


    public TipDialog(@NonNull Context context) {
        this(context, ResourceUtil.getStyleId(context, "KwaiCommonAlertDialog"));
    }

    public TipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public TipDialog setTip(int tipType, String tip, boolean realName) {
        this.tip = tip;
        this.tipType = tipType;
        this.realName = realName;
        return this;
    }

    public TipDialog setCancelCallback(@Nullable DialogInterface.OnCancelListener callback) {
        cancelListener = callback;
        return this;
    }

    public TipDialog setConfirmOnly(boolean confirmOnly) {
        this.confirmOnly = confirmOnly;
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // With no window, no content is set and nothing is reported.
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            getWindow().setAttributes(layoutParams);
            setContentView(ResourceUtil.getLayoutId(getContext(), "kwai_certification_dialog_tip"));
            TextView title = (TextView) ResourceUtil.findView(getContext(), getWindow(), "title_tv");
            TextView tipTv = (TextView) ResourceUtil.findView(getContext(), getWindow(), "tip_tv");
            TextView ok = (TextView) ResourceUtil.findView(getContext(), getWindow(), "ok_tv");
            // Dismisses first, then invokes the callback so the controller can clear its state and
            // possibly log out; without a callback, OK just closes the dialog.
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (cancelListener != null) {
                        cancelListener.onCancel(TipDialog.this);
                    }
                }
            });
            // Back presses and outside taps are ignored, so OK is the only way to close it and
            // reach the callback.
            this.setCancelable(false);
            // The tip string fills the template's format placeholder, e.g. "9" for nine hours.
            if (tipType == 0) {
                // 单次游戏时长提醒
                tipTv.setText(
                        String.format(
                                realName ?
                                        ResourceUtil.getString(getContext(), "kwai_certification_relax_tip_real_name") :
                                        ResourceUtil.getString(getContext(), "kwai_certification_relax_tip_unreal_name")
                                , tip));
            } else if (tipType == 1) {
                // 累计游戏时长提醒
                tipTv.setText(
                        String.format(
                                realName ?
                                        ResourceUtil.getString(getContext(), "kwai_certification_relax_tip_one_day_real_name") :
                                        ResourceUtil.getString(getContext(), "kwai_certification_relax_tip_one_day_unreal_name")
                                , tip));
            } else {
                // 被登出或禁止登录
                tipTv.setText(
                        String.format(
                                realName ?
                                        ResourceUtil.getString(getContext(), "kwai_certification_relax_tip_logout_real_name") :
                                        ResourceUtil.getString(getContext(), "kwai_certification_relax_tip_logout_unreal_name")
                                , tip));
            }
            // Types 2 and 3 share the logout text; only type 3 gets the login-failure title.
            title.setText(tipType == 3 ? ResourceUtil.getString(getContext(), "kwai_certification_login_fail") : ResourceUtil.getString(getContext(), "kwai_certification_game_play_time_title"));
            if (confirmOnly) {
                ok.setText(ResourceUtil.getString(getContext(), "kwai_certification_sure"));
            }
            HashMap<String, String> map = new HashMap<>();
            map.put("type", confirmOnly ? "1" : "0");
            // Durations are divided by 1000 and sent as strings, e.g. 5400000 becomes "5400"; zero
            // or negative values send "0".
            map.put("oneday_duration", PlayTimeTracker.getInstance().getTotalPlayTime() > 0 ? PlayTimeTracker.getInstance().getTotalPlayTime() / 1000 + "" : "0");
            map.put("login_duration", PlayTimeTracker.getInstance().getSinglePlayTime() > 0 ? PlayTimeTracker.getInstance().getSinglePlayTime() / 1000 + "" : "0");
            ConfigReporter.reportEvent("allin_sdk_antiaddict", map);
        }

    }
}
