/*
 * Callback that TimerDelegate runs on the main thread when its duration has passed.
 */
package com.jalmevel.game.supers.utils.timer

interface EndTimerListener { fun onTheEnd() }
