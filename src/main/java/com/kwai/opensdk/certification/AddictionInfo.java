package com.kwai.opensdk.certification;

/**
 * Description：防沉迷各项指标信息
 */
public class AddictionInfo {

    // 防沉迷等级：NORMAL, SINGLE_WARN, SINGLE_FORCE, TOTAL_FORCE, OFFLINE
    public String level;

    // 当天累计游戏时长（毫秒）
    public long totalTime;

    // 单次登录游戏时长（毫秒）
    public long singleTime;

    // 是否成年
    public boolean isAdult;

    // 剩余休息时长（毫秒）
    public long restTime;
}
