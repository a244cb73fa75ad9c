package com.kwai.opensdk.common;

import android.os.Bundle;

/**
 * An answer carried between the SDK's parts: error code (1 is success), error message and the
 * command it answers.
 */
public class BaseResponse {

    private int errorCode;
    private String errorMsg;
    private String command;

    /**
     * Reads the keys LoginResponse.writeToIntent writes. A null bundle leaves the fields as they
     * are.
     */
    public void readFromBundle(Bundle bundle) {
        if (bundle == null) {
            return;
        }
        errorCode = bundle.getInt("kwai_response_error_code");
        errorMsg = bundle.getString("kwai_response_error_msg");
        command = bundle.getString("kwai_command");
    }

    public boolean isSuccess() {
        return errorCode == 1;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }
}
