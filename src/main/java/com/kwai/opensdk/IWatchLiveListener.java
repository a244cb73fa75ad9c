/*
 * Callback for a watch-live request: LiveInfo on success, or an error code and message.
 */
package com.kwai.opensdk;

import com.kwai.opensdk.live.LiveInfo;

public interface IWatchLiveListener {

    void onSuccess(LiveInfo liveInfo);

    void onFail(int errorCode, String errorMsg);
}
