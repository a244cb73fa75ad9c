/*
 * Requests live-streaming permission for a game. `execute` checks the game id, token and activity
 * on a background thread, then asks `KwaiAccountApi` for live info as an anchor. A result code of
 * 1 goes to every registered live listener as success. Any other result opens a `LiveAuthView` on
 * the UI thread, passing the id, token and anchor flag as intent extras, so the user can grant
 * permission there. Failed checks are reported through the listeners' `onFail`.
 */
package com.kwai.opensdk.live;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.BaseRequest;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ThreadUtil;
import com.kwai.opensdk.page.ActivityRouter;

import java.util.List;

public class GameLiveRequest extends BaseRequest {

  private String gameId;

  private String gameToken;

  public GameLiveRequest(String gameId, String gameToken) {
    this.gameId = gameId;
    this.gameToken = gameToken;
  }

  @Override
  public void release() {

  }

  @Override
  public boolean isAppLogin() {
    return false;
  }

  @Override
  public boolean execute(final Activity activity) {
    // Returns true at once. The checks and the network call run off the calling thread, so every
    // outcome reaches the caller only through the listeners.
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
          notifyFail(ResultCode.LIVE_FAIL_NO_GAMETOKEN, " gameToken is null");
          return;
        }

        if (activity == null || activity.isFinishing()) {
          notifyFail(ResultCode.LIVE_FAIL_NO_ACTIVITY, "activity is finish or is null");
          return;
        }

        LiveInfo info = KwaiAccountApi.requestLiveInfo(activity, KwaiAPIFactory.getAppId(), gameId,
                gameToken, true);
        // Any code other than 1, not only a refused permission, leads to the authorization page.
        if (info.getResultCode() == 1) {
          notifySuccess(info);
          return;
        }

        // No live permission yet: show the authorization page
        ThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            Intent intent = new Intent();
            try {
              // Checked again because the activity may have finished while the network call ran.
              if (activity.isFinishing()) {
                Logger.e("GameLiveRequest", "Please don't finish activity");
                return;
              }

              intent.putExtra("extra_game_id", gameId);
              intent.putExtra("extra_game_token", gameToken);
              intent.putExtra("extra_is_anchor", true);
              LiveAuthView liveAuthView = new LiveAuthView(activity, intent);
              // Reuses the router that already exists if there is one; otherwise one is created
              // for this activity.
              ActivityRouter router = ActivityRouter.getInstance();
              if (router != null) {
                router.show(liveAuthView);
              } else {
                ActivityRouter.create(activity).show(liveAuthView);
              }

            } catch (ActivityNotFoundException e) {
              Logger.e("GameLiveRequest", "Kwai activity not found");
            }
          }
        });
      }
    });

    return true;
  }

  /**
   * Each listener gets its own post to the main looper, so callbacks run on the UI thread in list
   * order. With a null or empty list the failure is silently dropped.
   */
  public void notifyFail(final int code, final String message) {
    List<ILiveListener> listeners = KwaiAPIFactory.getClientLiveListenerList();
    if (listeners != null && listeners.size() > 0) {
      Handler handler = new Handler(Looper.getMainLooper());
      for (final ILiveListener listener : listeners) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onFail(code, message);
          }
        });
      }
    }
  }

  /**
   * Delivered the same way as `notifyFail`, one main-looper post per listener.
   */
  public void notifySuccess(final LiveInfo info) {
    List<ILiveListener> listeners = KwaiAPIFactory.getClientLiveListenerList();
    if (listeners != null && listeners.size() > 0) {
      Handler handler = new Handler(Looper.getMainLooper());
      for (final ILiveListener listener : listeners) {
        handler.post(new Runnable() {
          @Override
          public void run() {
            listener.onSuccess(info);
          }
        });
      }
    }
  }

}
