/*
 * Holds static helpers for the pay module: dp conversion, amount formatting, request headers, view
 * fades, package checks and null-safe emptiness tests. It also builds an explicit view intent for
 * the coin-pay link. init fills the shared deviceId and userAgent fields once per class load, and
 * buildHeaders reads them. Headers built before init therefore carry empty Did and User-Agent
 * values.
 */
package com.kwai.opensdk.pay.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;

import com.kwai.opensdk.common.util.KwaiAppUtils;
import com.kwai.opensdk.common.util.ResourceUtil;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class PayUtils {

  public static String deviceId = "";
  public static String userAgent = "";

  private static boolean initialized = false;

  /**
   * Rounds to the nearest pixel by adding 0.5 before truncating. For example, 10dp at density 2.75
   * gives 27.5 + 0.5 = 28px.
   */
  public static int dpToPx(Context context, float dpValue) {
    final float scale = context.getResources().getDisplayMetrics().density;
    return (int) (dpValue * scale + 0.5f);
  }

  /**
   * Treats amount as hundredths, for example 12345 gives "123.45". Locale.US keeps the dot as the
   * decimal separator whatever the device locale.
   */
  public static String formatAmount(long amount) {
    return String.format(Locale.US, "%.2f", amount / 100f);
  }

  public static Map<String, String> buildHeaders() {

    Map<String, String> headers = new HashMap<>();
    headers.put("Kspay-Client-SDK", "1.0.1");
    headers.put("User-Agent", userAgent);
    headers.put("Did", deviceId);
    // Mod is the manufacturer followed by the model in parentheses.
    headers.put("Mod", Build.MANUFACTURER + "(" + Build.MODEL + ")");

    return headers;
  }

  public static void init(Context context) {
    // The flag is set before loading, so a failed load is not retried by later init calls. The
    // load methods can still be called directly to refresh the values.
    if (initialized) {
      return;
    }

    initialized = true;

    loadDeviceId(context);
    loadUserAgent(context);
  }

  /**
   * An action of 0 fades in and any other value fades out. setFillAfter keeps the final alpha once
   * the animation ends.
   */
  public static void fadeView(View view, int action) {

    view.clearAnimation();
    int id = 0;
    if (action == 0) {
      id = ResourceUtil.getAnimId(view.getContext(), "kwai_fade_in");
    } else {
      id = ResourceUtil.getAnimId(view.getContext(), "kwai_fade_out");
    }
    Animation animation = AnimationUtils.loadAnimation(view.getContext().getApplicationContext(), id);
    animation.setFillAfter(true);
    view.startAnimation(animation);
  }

  public static boolean isPackageInstalled(Context context, String pkgName) {
    boolean installed = false;
    try {
      // getPackageInfo throws NameNotFoundException for an unknown package, which is how absence
      // is detected.
      context.getPackageManager().getPackageInfo(pkgName, 0);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  public static <T> boolean isEmpty(Collection<T> collection) {
    return collection == null || collection.isEmpty();
  }

  public static <K, V> boolean isEmpty(Map<K, V> collection) {
    return collection == null || collection.isEmpty();
  }

  @SuppressLint("HardwareIds")
  public static void loadDeviceId(Context context) {
    // Any failure leaves deviceId at its previous value, which is empty unless set earlier.
    try {
      deviceId = Settings.Secure.getString(context.getContentResolver(),
              Settings.Secure.ANDROID_ID);
    } catch (Throwable e) {
    }
  }

  public static void loadUserAgent(Context context) {
    try {
      // A WebView is created only to read its default user agent; any failure leaves userAgent
      // unchanged.
      userAgent = new WebView(context).getSettings().getUserAgentString();
    } catch (Throwable e) {
    }
  }



  /**
   * Returns null unless the app package is installed and one of its own activities answers the
   * link. When several apps resolve the link, the one from that package is pinned explicitly.
   */
  public static Intent buildCoinPayIntent(Context context) {
    if (isPackageInstalled(context, KwaiAppUtils.KWAI_APP_PACKAGE)) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("kwai://kscoinpay"));
      final List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
      if (isEmpty(resolveInfoList)) {
        return null;
      }
      for (final ResolveInfo resolveInfo : resolveInfoList) {
        if (KwaiAppUtils.KWAI_APP_PACKAGE.equals(resolveInfo.activityInfo.packageName)) {
          intent.setClassName(resolveInfo.activityInfo.packageName,
                  resolveInfo.activityInfo.name);
          break;
        }
      }
      // No match from that package leaves the component unset, so the intent is dropped rather
      // than left for other handlers.
      if (intent.getComponent() == null) {
        return null;
      }
      return intent;
    }
    return null;
  }

}
