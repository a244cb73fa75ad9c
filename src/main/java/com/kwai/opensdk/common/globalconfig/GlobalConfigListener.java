package com.kwai.opensdk.common.globalconfig;

import java.util.Map;

/**
 * The caller's receiver of the SDK's reports, given to KwaiAPIFactory.init.
 */
public interface GlobalConfigListener {

    void onEvent(String event, Map<String, String> params);

    /**
     * @param status 0 unknown, 1 adult, 2 not adult
     */
    void onRealNameStatus(int status);
}
