/*
 * Time unit enumeration whose only value is Second.
 */
package com.jalmevel.game.supers.utils.timer

enum class TimerUnit {
    Second
}
