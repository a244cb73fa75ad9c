/*
 * Carries a login or refresh result between the SDK and the handler activity as intent extras.
 * writeToIntent puts the command, the error code and message, the optional token fields and the
 * switch flag into the intent. readFromBundle rebuilds them, and builds the token only if at least
 * one of its string fields is present.
 */
package com.kwai.opensdk.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.kwai.opensdk.common.BaseResponse;
import com.kwai.opensdk.common.data.GameToken;

public class LoginResponse extends BaseResponse {

    private GameToken token;

    private boolean switchAccount;

    public LoginResponse() {

    }

    public LoginResponse(Bundle bundleData) {
        readFromBundle(bundleData);
    }

    public void writeToIntent(Intent intent) {
        // The command is set directly on the intent; the other values go into a Bundle merged in
        // by putExtras, so all the keys end up at the same level.
        intent.putExtra("kwai_command", getCommand());
        Bundle bundle = new Bundle();
        bundle.putInt("kwai_response_error_code", getErrorCode());
        bundle.putString("kwai_response_error_msg", getErrorMsg());
        // With a null token none of the six token keys are written, so the reading side leaves its
        // token null.
        if (token != null) {
            bundle.putString("game_id", token.getGameId());
            bundle.putString("game_token", token.getGameToken());
            bundle.putString("token_sign", token.getTokenSign());
            bundle.putBoolean("isTourist", token.isTourist());
            bundle.putBoolean("isStandAlone", token.isStandAlone());
            bundle.putBoolean("loginByRefreshToken", token.isLoginByRefreshToken());
        }
        bundle.putBoolean("switch_account", switchAccount);
        intent.putExtras(bundle);
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        super.readFromBundle(bundle);

        String gameToken = bundle.getString("game_token");
        String gameTokenSign = bundle.getString("token_sign");
        String gameId = bundle.getString("game_id");
        boolean isTourist = bundle.getBoolean("isTourist");
        boolean isStandAlone = bundle.getBoolean("isStandAlone");
        boolean isLoginByRefreshToken = bundle.getBoolean("loginByRefreshToken");

        switchAccount = bundle.getBoolean("switch_account");
        // A token is built if any one of the three strings is non-empty. For example, only game_id
        // present gives a token whose token and sign are null; missing booleans read as false.
        if (!TextUtils.isEmpty(gameId) || !TextUtils.isEmpty(gameToken) || !TextUtils.isEmpty(gameTokenSign)) {
            token = new GameToken(gameId, gameToken, gameTokenSign, isTourist, isStandAlone, isLoginByRefreshToken);
        }
    }


    public void setToken(GameToken token) {
        this.token = token;
    }

    public void setSwitchAccount(boolean switchAccount) {
        this.switchAccount = switchAccount;
    }

    public GameToken getToken() {
        return token;
    }


    public boolean isSuccess() {
        // 1 is the success code, the same value GameLoginRequest checks and sets.
        return getErrorCode() == 1;
    }

    public boolean isSwitchAccount() {
        return switchAccount;
    }
}
