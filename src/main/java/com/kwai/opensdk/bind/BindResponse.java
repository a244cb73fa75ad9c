package com.kwai.opensdk.bind;

import android.content.Intent;
import android.os.Bundle;

import com.kwai.opensdk.common.BaseResponse;

/**
 * The answer of a bind: error code (1 is success) and message.
 */
public class BindResponse extends BaseResponse {

    /**
     * Writes the keys readFromBundle reads, the command on the intent itself.
     */
    public void writeToIntent(Intent intent) {
        intent.putExtra("kwai_command", getCommand());
        Bundle bundle = new Bundle();
        bundle.putInt("kwai_response_error_code", getErrorCode());
        bundle.putString("kwai_response_error_msg", getErrorMsg());
        intent.putExtras(bundle);
    }
}
