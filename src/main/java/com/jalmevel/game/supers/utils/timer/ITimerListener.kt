/*
 * Tick callback that TimerDelegate runs on the main thread with whole seconds.
 */
package com.jalmevel.game.supers.utils.timer

interface ITimerListener { fun onTimer(counter: Long) }
