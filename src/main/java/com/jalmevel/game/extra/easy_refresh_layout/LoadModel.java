/*
 * Three load modes for the refresh layout, one of them none.
 */
package com.jalmevel.game.extra.easy_refresh_layout;

public enum LoadModel {
    NONE,
    COMMON_MODEL,
    ADVANCE_MODEL
}
