/*
 * Stand-in for the AllIn SDK (outside sign-in and billing SDK, not available here): only the members
 * com.kwai.opensdk.standalone calls, doing plain real work.
 */
package com.kwai.opensdk.allin.internal.manager;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public final class OkHttpManager {

    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    private OkHttpManager() {
    }

    /** A request builder carrying the SDK's own headers. */
    public static Request.Builder getDefaultRequestBuild() {
        return new Request.Builder().header("User-Agent", "allin-sdk-android");
    }

    /** The shared client, or one that also runs the given interceptor. */
    public static OkHttpClient getOkHttpClient(Interceptor interceptor) {
        if (interceptor == null) {
            return CLIENT;
        }
        return CLIENT.newBuilder().addInterceptor(interceptor).build();
    }
}
