/*
 * Picks server base URLs by ConfigReporter's debug flag: debug builds get the test open and
 * real-name hosts over plain HTTP, and others get the production HTTPS hosts; getProdOpenUrl
 * ignores the flag.
 */
package com.kwai.opensdk.common;

import com.kwai.opensdk.common.globalconfig.ConfigReporter;

public class ServerUrls {

    private static String TEST_REAL_NAME_URL = "http://realname-dev.test.example/realName/identification";
    private static String REAL_NAME_URL = "https://realname.example/realName/identification";


    public static String getOpenUrl() {
        return ConfigReporter.isDebug() ? "http://open.test.example" : "https://open.example";
    }

    public static String getProdOpenUrl() {
        return "https://open.example";
    }


    public static String getRealNameUrl(){
        return ConfigReporter.isDebug()? TEST_REAL_NAME_URL : REAL_NAME_URL;
    }

}
