package com.kwai.opensdk.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.pay.activity.GatewayPayActivity;

public class PayRequest {

  private final PayParams mParams;

  public PayRequest(PayParams params) {
    mParams = params;
  }

  /**
   * Opens the cashier for the order. Without a live activity or a login the pay listeners are told
   * the failure instead.
   */
  public void start(boolean loggedIn, Activity activity) {
    if (activity == null || activity.isFinishing()) {
      Context context = KwaiAPIFactory.getContext();
      PayListenerManager.notify(ResultCode.PAY_FAIL_NO_ACTIVITY,
              ResourceUtil.getString(context, "kwai_pay_fail_no_activity"));
      return;
    }
    if (!loggedIn) {
      // The SDK's not-logged-in code, as startUserCertification answers it.
      PayListenerManager.notify(-100, ResourceUtil.getString(activity, "kwai_pay_fail_not_login"));
      return;
    }
    Intent intent = new Intent(activity, GatewayPayActivity.class);
    intent.putExtra(GatewayPayActivity.EXTRA_PAY_PARAMS, mParams);
    activity.startActivity(intent);
  }
}
