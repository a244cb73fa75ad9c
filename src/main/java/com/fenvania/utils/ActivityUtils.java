package com.fenvania.utils;

import android.app.Activity;

import org.cocos2dx.javascript.AppActivity;

public class ActivityUtils {

    /**
     * The running game activity (null before it is created).
     */
    public static Activity getMainActivity() {
        return AppActivity.app;
    }
}
