package com.kwai.opensdk.common.globalconfig;

import android.view.View;

/**
 * Lets page content drive the right-hand button of the web view's title bar.
 */
public interface WebViewTitleBarListener {

    void setRightBtnText(String text, View.OnClickListener listener);

    void setRightRedDotVisible(boolean visible);
}
