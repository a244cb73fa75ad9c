/*
 * Holds one login result: game id, token string, signature, and flags for tourist, stand-alone and
 * refresh origin. The id and the two account flags are set only at construction. The token,
 * signature and refresh flag have setters, so they can change on the same object later.
 */
package com.kwai.opensdk.common.data;

/**
 * The game's login token as the open platform issued it.
 */
public class GameToken {

    private String gameId;
    private String gameToken;
    private String tokenSign;
    private boolean isTourist;
    private boolean isStandAlone;
    private boolean loginByRefreshToken;

    public GameToken(String gameId, String gameToken, String tokenSign, boolean isTourist, boolean isStandAlone,
                     boolean loginByRefreshToken) {
        this.gameId = gameId;
        this.gameToken = gameToken;
        this.tokenSign = tokenSign;
        this.isTourist = isTourist;
        this.isStandAlone = isStandAlone;
        this.loginByRefreshToken = loginByRefreshToken;
    }

    public String getGameId() {
        return gameId;
    }

    public String getGameToken() {
        return gameToken;
    }

    public String getTokenSign() {
        return tokenSign;
    }

    public boolean isTourist() {
        return isTourist;
    }

    public boolean isStandAlone() {
        return isStandAlone;
    }

    public boolean isLoginByRefreshToken() {
        return loginByRefreshToken;
    }

    public void setGameToken(String gameToken) {
        this.gameToken = gameToken;
    }

    public void setTokenSign(String tokenSign) {
        this.tokenSign = tokenSign;
    }

    public void setLoginByRefreshToken(boolean loginByRefreshToken) {
        this.loginByRefreshToken = loginByRefreshToken;
    }

    @Override
    public String toString() {
        // Prints only the id and the account flags, so the token and signature never reach log
        // lines built from it.
        return "GameToken{gameId=" + gameId + ", tourist=" + isTourist + ", standAlone=" + isStandAlone + "}";
    }
}
