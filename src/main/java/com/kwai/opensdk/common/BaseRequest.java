package com.kwai.opensdk.common;

import android.app.Activity;

/**
 * A request sent through IKwaiAPI.sendRequest: it says whether it needs the platform app, is told
 * when that app is unavailable, and runs with the caller's activity.
 */
public abstract class BaseRequest {

    /**
     * Package of the app that sends the request, as in CommandRequest.
     */
    private String callingPackage;

    /**
     * True when the request can only run through the platform app.
     */
    public abstract boolean isAppLogin();

    /**
     * Called instead of execute when the platform app is missing or too old.
     */
    public void notifyNotSupported() {
    }

    public abstract boolean execute(Activity activity);

    public void setCallingPackage(String callingPackage) {
        this.callingPackage = callingPackage;
    }

    public void release() {
    }
}
