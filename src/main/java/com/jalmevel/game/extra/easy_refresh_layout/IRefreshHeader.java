/*
 * Contract for a pull-to-refresh header, driven through reset, pull, refreshing and complete, and
 * told of drag position changes.
 */
package com.jalmevel.game.extra.easy_refresh_layout;

public interface IRefreshHeader {
    /**
     * 重置
     */
    void reset();

    /**
     * 下拉刷新
     */
    void pull();

    /**
     * 正在刷新
     */
    void refreshing();

    /**
     * 刷新完成
     */
    void complete();

    void onPositionChange(float offsetPercent, float headerBottomPosY, float headerHeight, boolean isPullRefresh, State state);

}
