/*
 * Asks the server whether a user has passed real-name certification and, if not, opens the H5
 * certification page. queryUserCertification does a synchronous HTTP POST, so startCertification
 * runs it on AsyncTask's executor and posts each callback to the main looper. A success response
 * is saved through AppUtils, cached in CertificationManager and reported through ConfigReporter,
 * while local failures come back as negative result codes. When the query succeeds but the user is
 * not certified, a self-removing wrapper callback is registered with CertificationManager and
 * UserCertificationActivity is launched to fire it later.
 */
package com.kwai.opensdk.certification;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.kwai.opensdk.common.ServerUrls;
import com.kwai.opensdk.common.globalconfig.ConfigReporter;
import com.kwai.opensdk.common.util.AppUtils;
import com.kwai.opensdk.common.util.DeviceUtils;
import com.kwai.opensdk.common.util.HttpUtils;
import com.kwai.opensdk.common.util.NetworkUtils;
import com.kwai.opensdk.common.util.PackageUtils;
import com.kwai.opensdk.common.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description：请求用户认证的工具类
 */
public class CertificationRequester {

    /**
     * @return 用户认证结果
     */
    public static CertificationResult queryUserCertification(Context context, String appId, String gameId, String gameToken) {
        // The returned result is never null. resultCode holds the outcome: 1 for server success,
        // the server's own value for a refusal, or a local -1001, -1000 or -10002.
        CertificationResult result = new CertificationResult();
        // Any empty id or token skips the network entirely. For example, gameToken "" gives -1001
        // with the no-param message.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(gameId) || TextUtils.isEmpty(gameToken)) {
            if (ConfigReporter.isDebug()) {
                Log.e("CertificationManager", " appId is " + appId + " gameId " + gameId + " gameToken " + gameToken);
            }
            // 参数错误
            result.setResultCode(-1001);
            result.setErrorMessage(ResourceUtil.getString(context, "kwai_certification_error_no_param"));
        } else {
            // A null network type counts as offline, and -1000 is returned without any request.
            if (NetworkUtils.getNetworkType(context) == null) {
                // 无网络
                result.setResultCode(-1000);
                result.setErrorMessage(ResourceUtil.getString(context, "kwai_certification_error_no_network"));
            } else {
                String openUrl = ServerUrls.getOpenUrl();
                String requestUrl = openUrl + "/game/user_info";
                Map<String, String> params = new HashMap<>(3);
                params.put("app_id", appId);
                params.put("game_id", gameId);
                params.put("game_token", gameToken);
                Map<String, String> headers = buildRequestHeaders(context);
                String responseStr = HttpUtils.post(requestUrl, params, headers);
                // An empty response, or any exception in the try block, falls through to the
                // timeout handling below.
                if (!TextUtils.isEmpty(responseStr)) {
                    try {
                        JSONObject responseJson = new JSONObject(responseStr);
                        // Only a result of 1 counts as success. A missing "result" key reads as 0,
                        // so resultCode becomes 0 in the else branch, with no error message set.
                        if (responseJson.optInt("result") == 1) {
                            result.setResultCode(1);
                            // optBoolean defaults to false, so missing fields read as not
                            // certified and not adult.
                            result.setCertificated(responseJson.optBoolean("certificated"));
                            result.setAdult(responseJson.optBoolean("adult"));
                            // The verified mark is written only for certified users, but
                            // saveCertificationState below records the adult flag either way.
                            if (result.isCertificated()) {
                                AppUtils.markVerified(context, gameId, CertificationManager.gameChannel);
                            }
                            AppUtils.saveCertificationState(context, gameId, result.isAdult(), CertificationManager.gameChannel);
                            // Cached under gameId for getCertificationInfo. The report then sends
                            // 1 for an adult and 2 otherwise.
                            CertificationManager.putCertificationInfo(gameId, result);
                            ConfigReporter.reportRealNameStatus(result.isAdult() ? 1 : 2);
                        } else {
                            // A refused query keeps the saved state and caches nothing.
                            int code = responseJson.optInt("result");
                            result.setResultCode(code);
                        }
                        // Success and refusal both return here. Only exceptions and empty
                        // responses reach the -10002 path.
                        return result;
                    } catch (Throwable e) {
                        Log.e("CertificationManager", " queryUserCertification " + e.toString());
                    }
                }
                // 请求超时或解析失败
                result.setResultCode(-10002);
                result.setErrorMessage(ResourceUtil.getString(context, "kwai_certification_error_timeout"));
                if (AppUtils.hasRecord(context, gameId, CertificationManager.gameChannel)) {
                    ConfigReporter.reportRealNameStatus(AppUtils.isAdultRecord(context, gameId, CertificationManager.gameChannel) ? 1 : 2);
                } else {
                    ConfigReporter.reportRealNameStatus(0);
                }
            }
        }
        return result;
    }

    /**
     * Builds the headers for each query from device, package and CertificationManager values.
     * sdk-version is sent empty if init has not run.
     */
    public static Map<String, String> buildRequestHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("device-id", ConfigReporter.getDeviceId(context));
        headers.put("os-version", Build.VERSION.RELEASE);
        headers.put("device-model", DeviceUtils.getModel());
        headers.put("network-type", NetworkUtils.getNetworkType(context));
        headers.put("sdk-version", CertificationManager.sdkVersion);
        headers.put("app-version", PackageUtils.getVersionName(context));
        headers.put("package", context.getPackageName() + "");
        headers.put("app-version-code", PackageUtils.getVersionCode(context) + "");
        headers.put("os", "android");
        headers.put("user-agent", "game-cloud-sdk");
        String channel;
        // One exact gameChannel value maps to its own channel header. Every other value, including
        // an empty one, gets the default.
        if (!TextUtils.isEmpty(CertificationManager.gameChannel) && CertificationManager.gameChannel.equals("sogame_game")) {
            channel = "sogame_oauth";
        } else {
            channel = "ks";
        }
        headers.put("channel", channel);
        return headers;
    }

    /**
     * Callbacks arrive on the main thread. The outcome is success when already certified, failure
     * with the query's code, or the page's later result once the user has acted.
     */
    public static void startCertification(final Activity activity, final CertificationCallback callback, final String appId,
                                          final String gameId, final String gameToken) {

        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                // Bound to the main looper, so every callback and the activity launch run on the
                // UI thread even though the query runs in the background.
                final Handler handler = new Handler(Looper.getMainLooper());
                final CertificationResult result = CertificationRequester.queryUserCertification(activity, appId, gameId, gameToken);
                // Already certified: report success at once and never show the page.
                if (result != null && result.isCertificated()) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCertificationSuccess();
                            }
                        });
                    }
                    return;
                }
                if (result == null) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCertificationFailure(-102,
                                        ResourceUtil.getString(activity, "kwai_certification_error_no_network"));
                            }
                        });
                    }
                    return;
                }
                // Any code other than 1, local or from the server, goes straight to the caller
                // along with whatever message the result holds.
                if (result != null && result.resultCode != 1) {
                    if (callback != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onCertificationFailure(result.resultCode, result.errorMessage);
                            }
                        });
                    }
                    return;
                }
                // Reached only when resultCode is 1 and the user is not certified. When callback
                // is non-null, the wrapper removes itself after its first event, so a later page
                // result does not reach this caller again.
                CertificationManager.addCallback(new CertificationCallback() {
                    @Override
                    public void onCertificationFailure(final int code, final String msg) {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCertificationFailure(code, msg);
                                }
                            });
                            // This removal runs inside the activity's loop over the list, which
                            // the copy-on-write list allows.
                            CertificationManager.removeCallback(this);
                        }
                    }

                    @Override
                    public void onCertificationSuccess() {
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCertificationSuccess();
                                }
                            });
                            CertificationManager.removeCallback(this);
                        }
                    }
                });
                // The wrapper is added before the launch is posted, so the page cannot report
                // before the wrapper exists.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        UserCertificationActivity.startActivity(activity, appId, gameId, gameToken);
                    }
                });
            }
        });
    }
}
