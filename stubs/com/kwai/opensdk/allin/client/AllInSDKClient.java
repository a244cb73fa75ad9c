/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 * Sign-in posts to the account server (Constant.getLoginUrl()), which answers a stand-alone account's
 * game id; pay creates the order on the order server (Constant.getOrderUrl() + "/create"), which gives
 * it its id, then billing answers: unpaid (this stand-in takes no payment).
 */
package com.kwai.opensdk.allin.client;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.kwai.opensdk.allin.client.enums.UserType;
import com.kwai.opensdk.allin.client.listener.AllInInitListener;
import com.kwai.opensdk.allin.client.listener.AllInPayListener;
import com.kwai.opensdk.allin.client.listener.AllInUserListener;
import com.kwai.opensdk.allin.client.model.AccountModel;
import com.kwai.opensdk.allin.client.model.PayModel;
import com.kwai.opensdk.allin.client.model.PayResultModel;
import com.kwai.opensdk.allin.internal.GlobalData;
import com.kwai.opensdk.allin.internal.log.Flog;
import com.kwai.opensdk.allin.internal.manager.OkHttpManager;
import com.kwai.opensdk.allin.internal.utils.Constant;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public final class AllInSDKClient {

    private static final String TAG = "AllInSDKClient";
    /** The one channel this build is published on. */
    private static final String CHANNEL = "kwai";
    private static final int ERROR_NETWORK = 1001;
    private static final int ERROR_NOT_INIT = 1003;
    private static final int ERROR_NOT_LOGIN = 1005;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static Map<String, String> channelParams = new HashMap<>();
    private static String channel;
    private static volatile String gameId;

    private AllInSDKClient() {
    }

    public static void onAppAttachBaseContext(Application application, Context base) {
        GlobalData.setContext(application);
    }

    public static void onAppCreate(Application application) {
        GlobalData.setContext(application);
    }

    public static void onAppConfigurationChanged(Configuration newConfig) {
        // the stand-in shows no views that follow the configuration
    }

    public static void onAppTerminate() {
        // nothing held that needs releasing
    }

    public static void setChannelParams(Map<String, String> params) {
        channelParams = params == null ? new HashMap<String, String>() : params;
    }

    /**
     * Answers on the main thread: the channel once the app context is known.
     * (The stand-in keeps nothing under preStoreName and no screen options.)
     */
    public static void init(final AllInInitListener listener, String preStoreName, int[] options) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (GlobalData.getContext() == null) {
                    listener.onError(ERROR_NOT_INIT, "application hooks not called");
                    return;
                }
                channel = CHANNEL;
                listener.onSuccess(channel);
            }
        });
    }

    public static void closeFloat() {
        // the stand-in shows no floating window
    }

    public static String getChannel() {
        return channel;
    }

    public static String getGameId() {
        return gameId;
    }

    /** Signs in on a background thread; answers the listener on the main thread. */
    public static void login(final AllInUserListener listener, final UserType.Login type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = GlobalData.getContext();
                Map<String, String> form = new HashMap<>();
                form.put("app_id", channelParams.get("kwai_app_id"));
                form.put("channel", channel);
                form.put("login_type", type.name());
                form.put("device_id", context.getPackageName() + ":"
                        + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
                try {
                    final JSONObject data = post(Constant.getLoginUrl(), form);
                    gameId = data.getString("game_id");
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(new AccountModel(gameId));
                        }
                    });
                } catch (final ServerError e) {
                    answerError(listener, e.code, e.getMessage());
                } catch (Exception e) {
                    Flog.e(TAG, "login: " + e);
                    answerError(listener, ERROR_NETWORK, "network error");
                }
            }
        }, "allin-login").start();
    }

    /**
     * Creates the order on the order server (which gives it its id) and hands it to billing; billing
     * answers on the main thread. The stand-in billing takes no payment: the order stays unpaid on the
     * order server unless someone marks it paid there.
     */
    public static void pay(final PayModel model, final AllInPayListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(gameId)) {
                    answerError(listener, ERROR_NOT_LOGIN, "not logged in");
                    return;
                }
                Map<String, String> form = new HashMap<>();
                form.put("app_id", model.getAppID());
                form.put("channel_id", model.getChannel());
                form.put("role_id", model.getRoleId());
                form.put("role_name", model.getRoleName());
                form.put("role_level", model.getRoleLevel());
                form.put("server_id", model.getServerId());
                form.put("server_name", model.getServerName());
                form.put("product_id", model.getProductId());
                form.put("product_name", model.getProductName());
                form.put("product_desc", model.getProductDesc());
                form.put("money", String.valueOf(model.getPrice()));
                form.put("currency_type", model.getCoinName());
                form.put("notify_url", model.getPayNotifyUrl());
                form.put("user_ip", model.getUserIp());
                form.put("extension", model.getExtension());
                form.put("game_id", gameId);
                form.put("sign", model.getSign());
                try {
                    JSONObject data = post(Constant.getOrderUrl() + "/create", form);
                    final String orderId = data.getString("allin_trade_no");
                    model.setOrderId(orderId);
                    answer(new Runnable() {
                        @Override
                        public void run() {
                            Flog.v(TAG, "billing closed, order " + orderId + " not paid");
                            listener.finish(new PayResultModel(orderId));
                        }
                    });
                } catch (ServerError e) {
                    answerError(listener, e.code, e.getMessage());
                } catch (Exception e) {
                    Flog.e(TAG, "pay: " + e);
                    answerError(listener, ERROR_NETWORK, "network error");
                }
            }
        }, "allin-pay").start();
    }

    private static JSONObject post(String url, Map<String, String> form) throws Exception {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> entry : form.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        Request request = OkHttpManager.getDefaultRequestBuild().url(url).post(body.build()).build();
        try (Response response = OkHttpManager.getOkHttpClient(null).newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new ServerError(response.code(), "http " + response.code());
            }
            JSONObject json = new JSONObject(response.body().string());
            if (json.optInt("code") != 1) {
                throw new ServerError(json.optInt("code"), json.optString("msg"));
            }
            return json.getJSONObject("data");
        }
    }

    private static void answer(Runnable task) {
        MAIN.post(task);
    }

    private static void answerError(final Object listener, final int code, final String msg) {
        answer(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof AllInUserListener) {
                    ((AllInUserListener) listener).onError(code, msg);
                } else {
                    ((AllInPayListener) listener).onError(code, msg);
                }
            }
        });
    }

    private static final class ServerError extends Exception {
        final int code;

        ServerError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
