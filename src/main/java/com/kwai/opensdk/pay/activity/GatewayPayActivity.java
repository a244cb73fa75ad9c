/*
 * Runs on the main thread except for the two gateway calls. GatewayCall makes those on AsyncTask's
 * pool and hands the answer back through runOnUiThread. The order arrives as the PayParams extra;
 * loadConfig fetches the providers, showProviders adds a button for each, prepay sends the signed
 * order, and openPayPage starts the web page for a result. Errors, the page's close, back and the
 * cancel button all end in finishWithFailure, which notifies PayListenerManager and then finishes.
 */
package com.kwai.opensdk.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.pay.PayListenerManager;
import com.kwai.opensdk.pay.PayParams;
import com.kwai.opensdk.pay.exception.GatewayPayException;
import com.kwai.opensdk.pay.gateway.GatewayPayManager;
import com.kwai.opensdk.pay.response.GatewayPayConfigResponse;
import com.kwai.opensdk.pay.response.GatewayPayPrepayResponse;
import com.kwai.opensdk.pay.response.PayResponse;
import com.kwai.opensdk.pay.util.PayUtils;

import java.util.Map;

/**
 * The cashier: shows the order's amount and the providers the gateway offers. Picking one prepays
 * the order and opens the provider's pay page. The pay listeners hear once how it ended, and the
 * cashier closes with that.
 */
public class GatewayPayActivity extends Activity {

  /**
   * PayRequest.start puts the order under this key before it starts the cashier, and onCreate
   * reads it back.
   */
  public static final String EXTRA_PAY_PARAMS = "extra_pay_params";

  /**
   * Compared with the config map's keys to choose a display name and a request code.
   */
  public static final String PROVIDER_WECHAT = "WECHAT";
  public static final String PROVIDER_ALIPAY = "ALIPAY";

  /**
   * Checked for installation before the config request, and the results are sent with it.
   */
  private static final String PACKAGE_WECHAT = "com.tencent.mm";
  private static final String PACKAGE_ALIPAY = "com.eg.android.AlipayGphone";

  private PayParams mParams;
  private LinearLayout mProviderList;
  // Set while a prepay runs or a pay page is open, so a second pick is ignored.
  private boolean mPaying;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(ResourceUtil.getLayoutId(this, "kwai_pay_gateway"));
    PayUtils.init(this);

    // Not null-checked; the cast relies on the extra that PayRequest.start puts in.
    mParams = (PayParams) getIntent().getSerializableExtra(EXTRA_PAY_PARAMS);
    TextView amountTv = (TextView) ResourceUtil.findViewByName(this, "kwai_pay_amount_tv");
    // The resource format string gets the amount that PayUtils formats from cents.
    amountTv.setText(String.format(ResourceUtil.getString(this, "kwai_pay_amount"),
            PayUtils.formatAmount(mParams.getAmount())));
    mProviderList = (LinearLayout) ResourceUtil.findViewByName(this, "kwai_pay_provider_list");
    ResourceUtil.findViewByName(this, "kwai_pay_cancel_btn").setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        cancel();
      }
    });

    // Called last, after mProviderList is found, because the answer adds buttons to it.
    loadConfig();
  }

  /**
   * One gateway request: made off the main thread, its answer handled on it.
   */
  private abstract class GatewayCall<T> implements Runnable {

    /**
     * Called on the worker thread. It throws when the gateway refuses; a null return is reported
     * as a network failure.
     */
    abstract PayResponse<T> request() throws GatewayPayException;

    abstract void onAnswer(T data);

    @Override
    public void run() {
      PayResponse<T> response = null;
      GatewayPayException error = null;
      try {
        response = request();
      } catch (GatewayPayException e) {
        error = e;
      }
      // Copied to finals so the UI-thread runnable can read them.
      final PayResponse<T> result = response;
      final GatewayPayException exception = error;
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The activity may have closed while the request ran. If it closed through cancel, the
          // listeners were already told, so nothing more is done.
          if (isFinishing()) {
            return;
          }
          if (exception != null) {
            fail(exception);
          } else if (result == null) {
            // A null response with no exception counts as a network failure and is told as code
            // -1000.
            finishWithFailure(-1000, ResourceUtil.getString(GatewayPayActivity.this, "kwai_pay_fail_network"));
          } else {
            onAnswer(result.getData());
          }
        }
      });
    }
  }

  private void loadConfig() {
    // Checked here on the main thread and captured as booleans, so the worker thread only passes
    // them on.
    final boolean wechatInstalled = PayUtils.isPackageInstalled(this, PACKAGE_WECHAT);
    final boolean alipayInstalled = PayUtils.isPackageInstalled(this, PACKAGE_ALIPAY);
    AsyncTask.execute(new GatewayCall<GatewayPayConfigResponse>() {
      @Override
      PayResponse<GatewayPayConfigResponse> request() throws GatewayPayException {
        // Providers are paid through their web pages here: neither provider's SDK is in the app.
        return GatewayPayManager.getPayConfig(GatewayPayActivity.this, mParams.getMerchantId(),
                false, false, wechatInstalled, alipayInstalled);
      }

      @Override
      void onAnswer(GatewayPayConfigResponse data) {
        // A map with no entries leaves the cancel button as the only control.
        showProviders(data.mProviderConfig);
      }
    });
  }

  private void showProviders(Map<String, String> providerConfig) {
    // One button per entry, in the map's iteration order. The key names the provider; the value is
    // the pay type that prepay sends.
    for (final Map.Entry<String, String> provider : providerConfig.entrySet()) {
      Button button = new Button(this);
      button.setText(getProviderName(provider.getKey()));
      button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          prepay(provider.getKey(), provider.getValue());
        }
      });
      mProviderList.addView(button);
    }
  }

  private void prepay(final String provider, final String type) {
    // A second pick while mPaying is set is dropped. The flag is never cleared, because every
    // outcome of a pick ends by finishing the activity.
    if (mPaying) {
      return;
    }
    mPaying = true;
    AsyncTask.execute(new GatewayCall<GatewayPayPrepayResponse>() {
      @Override
      PayResponse<GatewayPayPrepayResponse> request() throws GatewayPayException {
        // Sends the game server's signed fields unchanged, together with the chosen provider and
        // type; the amount is not sent.
        return GatewayPayManager.prepay(GatewayPayActivity.this, provider, type,
                mParams.getMerchantId(), mParams.getTimestamp(), mParams.getVersion(),
                mParams.getFormat(), mParams.getSign(), mParams.getBizContent());
      }

      @Override
      void onAnswer(GatewayPayPrepayResponse data) {
        // provider is captured from the pick, so openPayPage uses it to name the page and choose
        // the request code.
        openPayPage(provider, data);
      }
    });
  }

  /**
   * The provider's page comes back to the gateway's referer when it is done, the address
   * KwaiWebViewActivity closes the WeChat page on.
   */
  private void openPayPage(String provider, GatewayPayPrepayResponse prepay) {
    // Any provider other than PROVIDER_WECHAT, including an unknown key, gets the other request
    // code.
    int requestCode = PROVIDER_WECHAT.equals(provider)
            ? KwaiWebViewActivity.REQUEST_CODE_WX_PAY : KwaiWebViewActivity.REQUEST_CODE_ALI_PAY;
    // The prepay answer's mProviderConfig holds the page address. redirect_url is added only when
    // the gateway gave a referer, and the builder encodes that value.
    Uri.Builder url = Uri.parse(prepay.mProviderConfig).buildUpon();
    if (!TextUtils.isEmpty(prepay.mReferer)) {
      url.appendQueryParameter("redirect_url", prepay.mReferer);
    }
    Intent intent = new Intent(this, KwaiWebViewActivity.class);
    intent.putExtra(KwaiWebViewActivity.EXTRA_URL, url.build().toString());
    intent.putExtra(KwaiWebViewActivity.EXTRA_TITLE, getProviderName(provider));
    intent.putExtra(KwaiWebViewActivity.EXTRA_NEED_SHOW_TITLE, true);
    intent.putExtra(KwaiWebViewActivity.EXTRA_REQUEST_CODE, requestCode);
    // Started for a result so that onActivityResult learns when the page closes.
    startActivityForResult(intent, requestCode);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the two pay-page request codes lead to cancel; any other result is ignored.
    if (requestCode == KwaiWebViewActivity.REQUEST_CODE_WX_PAY
            || requestCode == KwaiWebViewActivity.REQUEST_CODE_ALI_PAY) {
      // The pay page never answers paid, so its closing leaves the order unpaid.
      cancel();
    }
  }

  @Override
  public void onBackPressed() {
    // super is not called, so back closes the cashier only through cancel, which tells the
    // listeners first.
    cancel();
  }

  private void cancel() {
    // The button, back and the page's close all report the same user-cancel code.
    finishWithFailure(ResultCode.PAY_FAIL_CANCEL_BY_USER, ResourceUtil.getString(this, "kwai_pay_fail_cancel"));
  }

  /**
   * The gateway's code is numeric when it refuses an order; any other code is told as -1 with the
   * gateway's message.
   */
  private void fail(GatewayPayException e) {
    int code;
    try {
      // A numeric code such as "4001" is told as 4001. A word code, or a null one (parseInt throws
      // NumberFormatException for null), becomes -1.
      code = Integer.parseInt(e.getCode());
    } catch (NumberFormatException ex) {
      code = -1;
    }
    finishWithFailure(code, e.getMessage());
  }

  private void finishWithFailure(int code, String msg) {
    // Listeners are told before finish. notify turns any code except PAY_SUCCESS into onFail.
    PayListenerManager.notify(code, msg);
    finish();
  }

  private String getProviderName(String provider) {
    if (PROVIDER_WECHAT.equals(provider)) {
      return ResourceUtil.getString(this, "kwai_pay_provider_wechat");
    }
    if (PROVIDER_ALIPAY.equals(provider)) {
      return ResourceUtil.getString(this, "kwai_pay_provider_alipay");
    }
    // Keys other than the two known providers are shown as the raw key.
    return provider;
  }
}
