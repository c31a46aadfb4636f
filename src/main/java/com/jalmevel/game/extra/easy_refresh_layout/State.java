package com.jalmevel.game.extra.easy_refresh_layout;

/**
 * Declared in cycle order. Reordering changes ordinal() values.
 */
public enum State {
    // 重设状态
    RESET,
    // 下拉刷新
    PULL,
    // 正在刷新
    REFRESHING,
    // 刷新完成
    COMPLETE

}
