/*
 * Hooks the game implements so anti-addiction can push level changes, force a logout, and ask
 * whether play is active and whether limits apply.
 */
package com.kwai.opensdk.certification.antiaddiction;

import com.kwai.opensdk.certification.AddictionInfo;

/**
 * Description：防沉迷状态的回调，由游戏注册
 */
public interface GamingStatusListener {

    void onStatusChange(String level, AddictionInfo info);

    void logout();

    boolean userIsPlayGaming();

    boolean needAntiAddiction();
}
