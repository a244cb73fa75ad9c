/*
 * Base for requests that write their command name, the SDK app id and the calling package into a
 * Bundle under fixed kwai_ keys; subclasses supply only the command.
 */
package com.kwai.opensdk.common;

import android.os.Bundle;

import com.kwai.opensdk.KwaiAPIFactory;

public abstract class CommandRequest {

    public abstract String getCommand();

    public void fillBundle(Bundle bundle) {
        bundle.putString("kwai_command", getCommand());
        bundle.putString("kwai_request_app_id", KwaiAPIFactory.getAppId());
        bundle.putString("kwai_request_calling_package", callingPackage);
    }

    public void setCallingPackage(String callingPackage) {
        this.callingPackage = callingPackage;
    }

    private String callingPackage;

}
