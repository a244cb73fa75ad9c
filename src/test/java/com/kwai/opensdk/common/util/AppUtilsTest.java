/*
 * Checks that AppUtils keeps login tokens per channel and real-name records per user and channel,
 * reading and writing through Robolectric's application context. The first test saves one
 * channel's login info, reads it back and clears it. The second records verification and adult
 * flags for two users and reads them under two channels.
 */
package com.kwai.opensdk.common.util;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.kwai.opensdk.common.data.GameToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void loginInfoIsKeptPerChannelUntilCleared() {
        AppUtils.saveGameToken(ctx, new GameToken("g1", "t1", "s1", false, true, true), "kwai");
        AppUtils.saveOpenServiceToken(ctx, "kwai", "open1", "x");
        // A channel with nothing saved answers null. It never falls back to another channel's
        // token.
        assertNull(AppUtils.getGameToken(ctx, "other"));
        GameToken token = AppUtils.getGameToken(ctx, "kwai");
        assertEquals("s1", token.getTokenSign());
        assertTrue(token.isStandAlone() && token.isLoginByRefreshToken() && !token.isTourist());
        assertEquals("t1", AppUtils.getStoredGameToken(ctx, "kwai"));
        assertEquals("open1", AppUtils.getOpenServiceToken(ctx, "kwai"));

        // One call drops all three values read above: the game token object, the stored token
        // string and the open-service token.
        AppUtils.clearLoginInfo(ctx, "kwai");
        assertNull(AppUtils.getGameToken(ctx, "kwai"));
        assertNull(AppUtils.getStoredGameToken(ctx, "kwai"));
        assertNull(AppUtils.getOpenServiceToken(ctx, "kwai"));
    }

    @Test
    public void realNameStateIsKeptPerUser() {
        assertFalse(AppUtils.hasRecord(ctx, "a", "kwai"));
        AppUtils.markVerified(ctx, "a", "kwai");
        AppUtils.saveCertificationState(ctx, "a", true, "kwai");
        AppUtils.saveCertificationState(ctx, "b", false, "kwai");
        assertTrue(AppUtils.isVerified(ctx, "a", "kwai"));
        assertFalse(AppUtils.isVerified(ctx, "b", "kwai"));
        // Verification is keyed by channel too, so user a has none under "other".
        assertFalse(AppUtils.isVerified(ctx, "a", "other"));
        assertTrue(AppUtils.isAdultRecord(ctx, "a", "kwai"));
        // User b has a record after a false certification state is saved, so hasRecord does not
        // depend on the adult flag.
        assertTrue(AppUtils.hasRecord(ctx, "b", "kwai"));
        assertFalse(AppUtils.isAdultRecord(ctx, "b", "kwai"));
    }
}
