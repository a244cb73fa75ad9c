/*
 * execute returns true at once and does its work on AsyncTask's pool. It checks the tokens, then
 * the activity, then calls requestLiveInfo on that thread. A result code of 1 goes to the
 * listeners. Any other code leads to the authorization view on the UI thread, and no listener is
 * told on that path. notifyResult posts each listener call to the main looper, so listeners always
 * run there, whichever thread reports.
 */
package com.kwai.opensdk.watchlive;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.opensdk.IWatchLiveListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.BaseRequest;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ThreadUtil;
import com.kwai.opensdk.live.LiveAuthView;
import com.kwai.opensdk.live.LiveInfo;
import com.kwai.opensdk.page.ActivityRouter;

import java.util.List;

/**
 * Asks for watch-live permission, as GameLiveRequest does for the anchor: a granted pair answers
 * IWatchLiveListener at once, bad input fails with 1010, a finished activity with 1012; otherwise
 * LiveAuthView opens in watch mode.
 */
public class WatchLiveRequest extends BaseRequest {

  private String watchToken;

  private String liveTokenFromGame;

  /**
   * Both values are required; execute reports an empty one as a failure.
   */
  public WatchLiveRequest(String watchToken, String liveTokenFromGame) {
    this.watchToken = watchToken;
    this.liveTokenFromGame = liveTokenFromGame;
  }

  /**
   * Holds nothing but the two strings, so there is nothing to release.
   */
  @Override
  public void release() {

  }

  @Override
  public boolean isAppLogin() {
    return false;
  }

  @Override
  public boolean execute(final Activity activity) {
    // true means only that the request started; the result comes through the listeners.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        // Tokens are checked before the activity, so missing tokens are reported even when there
        // is no activity.
        if (TextUtils.isEmpty(watchToken) || TextUtils.isEmpty(liveTokenFromGame)) {
          notifyResult(null, ResultCode.WATCH_LIVE_FAIL_NO_GAMETOKEN, " watchToken is null");
          return;
        }

        if (activity == null || activity.isFinishing()) {
          notifyResult(null, ResultCode.WATCH_LIVE_FAIL_NO_ACTIVITY, "activity is finish or is null");
          return;
        }

        LiveInfo info = KwaiAccountApi.requestLiveInfo(activity, KwaiAPIFactory.getAppId(),
                watchToken, liveTokenFromGame, false);
        // Passing info makes notifyResult call onSuccess, so the code argument goes unused.
        if (info.getResultCode() == 1) {
          notifyResult(info, 1, null);
          return;
        }

        // No watch permission yet: show the authorization page in watch mode
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            try {
              // Checked again here because the activity may have finished during the network call.
              if (activity.isFinishing()) {
                Logger.e("WatchLiveRequest", "Please don't finish activity");
                return;
              }

              Intent intent = new Intent();
              intent.putExtra("extra_game_id", watchToken);
              intent.putExtra("extra_game_token", liveTokenFromGame);
              // false opens the view in watch mode rather than anchor mode.
              intent.putExtra("extra_is_anchor", false);
              LiveAuthView liveAuthView = new LiveAuthView(activity, intent);
              ActivityRouter router = ActivityRouter.getInstance();
              // Reuses the existing router when there is one; otherwise creates one for this
              // activity.
              if (router != null) {
                router.show(liveAuthView);
              } else {
                ActivityRouter.create(activity).show(liveAuthView);
              }
            } catch (ActivityNotFoundException e) {
              // Only logged; the listeners are not told on this path.
              Logger.e("WatchLiveRequest", "Kwai activity not found");
            }
          }
        });
      }
    });

    return true;
  }

  /**
   * Posts the result to each watch-live listener on the main looper: onSuccess when info is
   * given, else onFail(code, message).
   */
  private void notifyResult(final LiveInfo info, final int code, final String message) {
    List<IWatchLiveListener> listeners = KwaiAPIFactory.getClientWatchListenerList();
    // A null or empty list means nothing is posted and the result is dropped.
    if (listeners != null && listeners.size() > 0) {
      // Uses a single main-looper handler, so the posts run in list order.
      Handler handler = new Handler(Looper.getMainLooper());
      for (final IWatchLiveListener listener : listeners) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            if (info != null) {
              listener.onSuccess(info);
            } else {
              listener.onFail(code, message);
            }
          }
        });
      }
    }
  }

}
