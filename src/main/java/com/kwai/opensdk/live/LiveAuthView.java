/*
 * Shows the page where a user grants live or watch-live permission, through either the Kwai app
 * login or a phone (H5) login. Either button starts a `LoginRequest` on a background thread. The
 * login page answers in `onActivityResult`, and its auth code is exchanged through
 * `KwaiAccountApi` for a `LiveInfo`. `handleLiveResult` turns that into a success callback plus
 * close, or into an error dialog that leaves the page open for another try. The `isAnchor` flag
 * read from the intent picks the texts, scopes, scenes and which listener list (live or
 * watch-live) is told. The page registers itself as the factory's live handler in its constructor
 * and clears that in `onDestroy`.
 */
package com.kwai.opensdk.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kwai.opensdk.IKwaiAPI;
import com.kwai.opensdk.ILiveListener;
import com.kwai.opensdk.IWatchLiveListener;
import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.LoginScopes;
import com.kwai.opensdk.ResultCode;
import com.kwai.opensdk.account.KwaiAccountApi;
import com.kwai.opensdk.common.KwaiWebViewActivity;
import com.kwai.opensdk.common.util.DensityUtil;
import com.kwai.opensdk.common.util.Logger;
import com.kwai.opensdk.common.util.ResourceUtil;
import com.kwai.opensdk.login.KwaiLoginType;
import com.kwai.opensdk.login.LoginResponse;
import com.kwai.opensdk.login.auth.LoginRequest;
import com.kwai.opensdk.login.auth.response.AuthResponse;
import com.kwai.opensdk.page.BasePage;

import java.util.List;

import org.json.JSONObject;

public class LiveAuthView extends BasePage implements LiveHandler {

  private View rootView;
  private ImageView closeButton;
  private TextView loginWayText;
  private RelativeLayout kwaiLoginLayout;
  private RelativeLayout phoneLoginLayout;
  private TextView userProtoText;
  private IKwaiAPI kwaiApi;
  private ProgressDialog progressDialog;
  private String gameId;
  private String gameToken;
  /**
   * `readIntent` also defaults the extra to true, so a missing extra means the anchor flow.
   */
  private boolean isAnchor = true;
  private View centerPoint;
  /**
   * Holds the granted result. A non-null value tells `close()` not to report a cancel.
   */
  private LiveInfo liveInfo;

  public LiveAuthView(Activity activity, Intent intent) {
    super(activity, intent);
    // Registered so the factory can route live results to this page. `onDestroy` clears it again.
    KwaiAPIFactory.setLiveHandler(this);
    // Must run before `initViews`, which reads `isAnchor` to pick its texts and scopes.
    readIntent(intent);
    rootView = LayoutInflater.from(activity)
        .inflate(ResourceUtil.getLayoutId(getActivity(), "activity_kwai_live"), null);
    initViews();
  }

  /**
   * The request runs off the UI thread. Its outcome reaches this page later through
   * `onActivityResult`, not through a return value.
   */
  private void requestLogin(final LoginRequest request) {
    AsyncTask.execute(new Runnable() {
      @Override
      public void run() {
        request.execute(getActivity());
      }
    });
  }

  @Override public View getView() {
    return rootView;
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // result of the Kwai login page
    if (requestCode == KwaiWebViewActivity.REQUEST_CODE_LOGIN && data != null) {
      // Results with null data never get here, so the page stays open with no progress shown.
      // Anchors and viewers see different loading texts.
      String loadingText = isAnchor ? ResourceUtil.getString(getActivity(), "kwai_opensdk_live_granting") :
          ResourceUtil.getString(getActivity(), "kwai_opensdk_watch_live_granting");
      showProgress(loadingText);

      AsyncTask.execute(new Runnable() {
        @Override
        public void run() {
          AuthResponse loginResult = new AuthResponse(data);
          LiveInfo info;
          // With no auth code the login failed. A `LiveInfo` carrying only the error message is
          // built, so `handleLiveResult` shows that message in the failure dialog.
          if (!TextUtils.isEmpty(loginResult.getCode())) {
            info = KwaiAccountApi.requestLiveInfo(getActivity(), KwaiAPIFactory.getAppId(), gameId,
                    gameToken, loginResult.getCode(), isAnchor);
          } else {
            info = new LiveInfo();
            info.setErrorMsg(loginResult.getErrorMsg());
          }
          // Called on the background thread; `handleLiveResult` moves to the UI thread itself.
          handleLiveResult(info);
        }
      });
    }
  }

  private void showProgress(String message) {
    // The message is set only when the dialog is created. `dismissProgress` clears the field, so
    // the next call builds a new dialog with the new text.
    if (progressDialog == null) {
      progressDialog = new ProgressDialog(getActivity(), AlertDialog.THEME_HOLO_LIGHT);
      progressDialog.setMessage(message);
    }
    progressDialog.show();
  }

  private void initViews() {
    closeButton = (ImageView) rootView.findViewById(ResourceUtil.getId(getActivity(), "close_btn"));
    kwaiLoginLayout = (RelativeLayout) rootView.findViewById(
        ResourceUtil.getId(getActivity(), "kwai_login_tv"));
    phoneLoginLayout = (RelativeLayout) rootView.findViewById(
        ResourceUtil.getId(getActivity(), "phone_kwai_tv"));
    centerPoint = rootView.findViewById(ResourceUtil.getId(getActivity(), "center_point"));
    userProtoText = (TextView) rootView.findViewById(
        ResourceUtil.getId(getActivity(), "user_proto_tv"));
    loginWayText = (TextView) rootView.findViewById(
        ResourceUtil.getId(getActivity(), "login_way_tv"));

    kwaiApi = KwaiAPIFactory.createKwaiAPI();

    loginWayText.setText(isAnchor ?
            ResourceUtil.getString(getActivity(), "kwai_opensdk_live_grant_type") :
            ResourceUtil.getString(getActivity(), "kwai_opensdk_watch_live_grant_type"));

    // phone login is always available
    int availableWay = 1;
    if (isKwaiAppAvailable()) availableWay += 1;
    // With the app usable, `availableWay` is 2 and the buttons sit side by side: Kwai left of the
    // center point and phone right of it, each 27.5dp away. With 1, only the phone button is
    // shown, centered.
    if (availableWay > 1) {
      kwaiLoginLayout.setVisibility(View.GONE);
      RelativeLayout previousLayout = kwaiLoginLayout;
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) previousLayout.getLayoutParams();
      layoutParams.addRule(RelativeLayout.LEFT_OF, centerPoint.getId());
      layoutParams.rightMargin = DensityUtil.dp2px(getActivity(), 27.5f);
      previousLayout.setLayoutParams(layoutParams);
      previousLayout.setVisibility(View.VISIBLE);
      previousLayout = phoneLoginLayout;
      layoutParams = (RelativeLayout.LayoutParams) previousLayout.getLayoutParams();
      layoutParams.addRule(RelativeLayout.RIGHT_OF, centerPoint.getId());
      layoutParams.leftMargin = DensityUtil.dp2px(getActivity(), 27.5f);
      previousLayout.setLayoutParams(layoutParams);
    } else {
      kwaiLoginLayout.setVisibility(View.GONE);
      RelativeLayout.LayoutParams layoutParams =
          (RelativeLayout.LayoutParams) phoneLoginLayout.getLayoutParams();
      layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
      phoneLoginLayout.setLayoutParams(layoutParams);
    }

    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Closing goes through close(), which reports a cancel (1008 or 1011) unless permission
        // was already granted.
        close();
      }
    });
    userProtoText.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        Intent intent = new Intent(getActivity(), KwaiWebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KwaiWebViewActivity.EXTRA_TITLE,
            ResourceUtil.getString(getActivity(), "kwai_opensdk_user_proto"));
        bundle.putString(KwaiWebViewActivity.EXTRA_URL,
            "http://opensdk.example/game/gmpolicy");
        bundle.putBoolean(KwaiWebViewActivity.EXTRA_NEED_SHOW_TITLE, true);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
      }
    });
    kwaiLoginLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        try {
          // The app login's state carries the game id and token as JSON. If building it throws,
          // the error is only logged and no login starts.
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("extra_game_id", gameId);
          jsonObject.put("extra_game_token", gameToken);

          // The anchor flow asks for the live scope and the viewer flow for the watch-live scope.
          // The scene string separates the two on the app path.
          String permission = isAnchor ? LoginScopes.getLiveScope() : LoginScopes.getWatchLiveScope();
          String scene = isAnchor ? "kwai.live" : "kwai.watchlive";

          requestLogin(new LoginRequest(permission, jsonObject.toString(),
              LoginScopes.responseType, KwaiLoginType.APP, scene));
        } catch (Exception e) {
          Logger.e("kwaiLive", e.getMessage());
        }
      }
    });
    phoneLoginLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        String permission = isAnchor ? LoginScopes.getLiveScope() : LoginScopes.getWatchLiveScope();
        String scene = isAnchor ? "kwai.h5.live" : "kwai.h5.watchlive";

        // The H5 path sends the default state instead of the game JSON, with its own pair of scene
        // names.
        requestLogin(new LoginRequest(permission,
            LoginScopes.defaultState, LoginScopes.responseType, KwaiLoginType.H5, scene));
      }
    });
  }

  private boolean isKwaiAppAvailable() {
    // The app button is offered only when the Kwai app is both installed and supports the API.
    if (kwaiApi.isKwaiAppInstalled() && kwaiApi.isKwaiAppSupportAPI()) {
      return true;
    }

    return false;
  }

  private void dismissProgress() {
    if (progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override public void readIntent(Intent intent) {
    // Missing id or token extras leave these fields null; nothing checks them here.
    gameId = intent.getStringExtra("extra_game_id");
    gameToken = intent.getStringExtra("extra_game_token");
    isAnchor = intent.getBooleanExtra("extra_is_anchor", true);
  }

  @Override public void handleLiveResult(final LiveInfo info) {
    // When the page is no longer showing, the result is dropped: no callback, no dialog, and the
    // progress dialog is not dismissed here.
    if (!isShowing) return;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        dismissProgress();
        if (info != null) {
          if (info.getResultCode() == 1) {
            // liveInfo is set before close(), so close() does not also report a cancel after a
            // success.
            liveInfo = info;
            notifyLiveSuccess(info);
            close();
            return;
          } else if (!TextUtils.isEmpty(info.getErrorMsg())) {
            showResultDialog(isAnchor ?
                            ResourceUtil.getString(getActivity(), "kwai_opensdk_live_grant_fail") :
                            ResourceUtil.getString(getActivity(), "kwai_opensdk_watch_live_grant_fail"),
                    info.getErrorMsg());
          } else {
            // Otherwise a message is derived from the result code. If it is empty, no dialog
            // appears and the page simply stays open.
            String message = KwaiAccountApi.getErrorMessage(info.getResultCode(),
                    info.getErrorMsg());
            if (TextUtils.isEmpty(message)) return;
            showResultDialog(isAnchor ?
                    ResourceUtil.getString(getActivity(), "kwai_opensdk_live_grant_fail") :
                    ResourceUtil.getString(getActivity(), "kwai_opensdk_watch_live_grant_fail"), message);
          }
        } else {
          // A null `info` is reported as a network problem.
          showResultDialog(isAnchor ?
                          ResourceUtil.getString(getActivity(), "kwai_opensdk_live_grant_fail") :
                          ResourceUtil.getString(getActivity(), "kwai_opensdk_watch_live_grant_fail"),
                  ResourceUtil.getString(getActivity(), "kwai_opensdk_check_network"));
        }
      }
    });
  }

  @Override public void onLoginInfo(LoginResponse loginResponse) {
  }

  private void showResultDialog(String title, String message) {
    final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
            .setCancelable(false)
            .setOnKeyListener(new DialogInterface.OnKeyListener() {
              @Override
              public boolean onKey(DialogInterface dialog,
                                   int keyCode, KeyEvent event) {
                // Consumes the first back press, so only the OK button closes the dialog. The page
                // underneath stays open for a retry.
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
                  return true;
                }
                return false;
              }
            })
            .show();

    Window window = alertDialog.getWindow();
    // The builder's content is replaced by a layout looked up by name, whose title, message and OK
    // views are filled in below.
    window.setContentView(ResourceUtil.getLayoutId(getActivity(), "alert_dialog_kwai_pay"));
    ((TextView) ResourceUtil.findView(getActivity(), window, "tv_dialog_title")).setText(title);
    ((TextView) ResourceUtil.findView(getActivity(), window, "tv_dialog_message")).setText(message);
    Button ok = (Button) ResourceUtil.findView(getActivity(), window, "tv_dialog_ok");
    ok.setText(ResourceUtil.getString(getActivity(), "kwai_opensdk_sure"));
    ok.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        alertDialog.dismiss();
      }
    });
  }

  public void notifyLiveSuccess(final LiveInfo info) {
    // Anchors notify the live listeners and viewers the watch-live listeners. Each listener gets
    // its own post to the main looper.
    if (isAnchor) {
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
    } else {
      List<IWatchLiveListener> listeners =
          KwaiAPIFactory.getClientWatchListenerList();
      if (listeners != null && listeners.size() > 0) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final IWatchLiveListener listener : listeners) {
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

  @Override public void onDestroy() {
    super.onDestroy();
    // Clears the registration made in the constructor, so the factory no longer routes results to
    // this page.
    KwaiAPIFactory.setLiveHandler(null);
  }

  /**
   * Every close without a granted liveInfo counts as a cancel, so listeners may get the cancel
   * callback more than once.
   */
  @Override public void close() {
    super.close();
    // Also true after a failed attempt: a user who saw an error dialog and then closes is reported
    // as cancelled.
    if (liveInfo == null) {
      notifyPermissionCancel();
    }
  }

  private void notifyPermissionCancel() {
    // The cancel code depends on the flow: `LIVE_FAIL_CANCEL_BY_USER` for anchors,
    // `WATCH_LIVE_FAIL_CANCEL_BY_USER` for viewers. Each is posted to the main looper per
    // listener.
    if (isAnchor) {
      List<ILiveListener> listeners = KwaiAPIFactory.getClientLiveListenerList();
      if (listeners != null && listeners.size() > 0) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final ILiveListener listener : listeners) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              listener.onFail(ResultCode.LIVE_FAIL_CANCEL_BY_USER,
                      "request live permission cancel by user");
            }
          });
        }
      }
    } else {
      List<IWatchLiveListener> listeners =
          KwaiAPIFactory.getClientWatchListenerList();
      if (listeners != null && listeners.size() > 0) {
        Handler handler = new Handler(Looper.getMainLooper());
        for (final IWatchLiveListener listener : listeners) {
          handler.post(new Runnable() {
            @Override
            public void run() {
              listener.onFail(ResultCode.WATCH_LIVE_FAIL_CANCEL_BY_USER,
                      "request watch live permission cancel by user");
            }
          });
        }
      }
    }
  }

}
