/*
 * Reports the device model name from the platform build properties.
 */
package com.kwai.opensdk.common.util;

import android.os.Build;

public class DeviceUtils {

    public static String getModel() {
        return Build.MODEL;
    }
}
