/*
 * Lists where a floating view first appears. In ordinal order the three left-edge spots come
 * before the three right-edge ones.
 */
package com.kwai.opensdk;

/**
 * 悬浮窗初始位置：屏幕左侧或右侧的上、中、下
 */
public enum FloatViewInitLocation {
    LEFT_TOP,
    LEFT_CENTER,
    LEFT_BOTTOM,
    RIGHT_TOP,
    RIGHT_CENTER,
    RIGHT_BOTTOM
}
