/*
 * Callback for a live grant request: the LiveInfo on success, or an error code and message.
 */
package com.kwai.opensdk;

import com.kwai.opensdk.live.LiveInfo;

public interface ILiveListener {

    void onSuccess(LiveInfo liveInfo);

    void onFail(int errorCode, String errorMsg);
}
