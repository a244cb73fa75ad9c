package com.kwai.opensdk.account;

import android.app.Activity;

import com.kwai.opensdk.KwaiAPIFactory;
import com.kwai.opensdk.login.KwaiLoginType;

public class LoginHelper {

    /**
     * The public login; a null type lets the login page choose.
     */
    public static void login(Activity activity, KwaiLoginType loginType) {
        KwaiAPIFactory.createKwaiAPI().login(activity, loginType);
    }
}
