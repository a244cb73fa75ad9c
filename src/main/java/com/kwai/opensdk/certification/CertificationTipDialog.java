/*
 * Full-screen dialog that shows one message and closes from its OK text, a touch outside or back.
 * Views are looked up by resource name through ResourceUtil and bound once in onCreate, so the
 * text must be set before show(). Text set after the first creation is never displayed.
 * UserCertificationActivity uses it for certification errors returned by the page.
 */
package com.kwai.opensdk.certification;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.kwai.opensdk.common.util.ResourceUtil;

/**
 * Description：实名认证页面的提示对话框
 */
public class CertificationTipDialog extends Dialog {

    private TextView tipTextView;

    private TextView okTextView;

    private String tipText = "";

    /**
     * If getWindow() returns null, all setup is skipped, including the content view, and the
     * dialog stays empty.
     */
    private void initViews(Context context) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(layoutParams);
            setContentView(ResourceUtil.getLayoutId(context, "kwai_certification_dialog_tip"));
            setCancelable(true);
            setCanceledOnTouchOutside(true);
            tipTextView = (TextView) ResourceUtil.findView(context, getWindow(), "tip_tv");
            okTextView = (TextView) ResourceUtil.findView(context, getWindow(), "ok_tv");
            okTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            tipTextView.setText(tipText);
        }
    }

    public CertificationTipDialog(@NonNull Context context) {
        // The theme is looked up by name at runtime, like the layout and views.
        this(context, ResourceUtil.getStyleId(context, "KwaiCommonAlertDialog"));
    }

    public CertificationTipDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public CertificationTipDialog setTipText(String text) {
        // Null becomes "", so initViews never passes null to setText. Returns this so calls can
        // chain into show().
        tipText = (text == null ? "" : text);
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews(getContext());
    }

}
