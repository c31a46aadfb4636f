/*
 * Counts seconds on a java.util.Timer thread and reports them on the main thread. The setters
 * store the duration, the mode and the listeners, and they must be called before startTimer,
 * because the task reads those fields on each tick. Each tick adds 1000 ms and reports either the
 * remaining or the elapsed seconds. Once the count passes the duration, the end listener runs and
 * stopTimer resets every field.
 */
package com.jalmevel.game.supers.utils.timer

import androidx.arch.core.executor.ArchTaskExecutor

import java.util.Timer
import java.util.TimerTask

class TimerDelegate private constructor() {

    companion object {

        /**
         * Tick period in ms, also used as the divisor that turns mCounter into whole seconds.
         */
        const val COUNT_DOWN_INTERVAL = 1000L

        fun newInstance() = TimerDelegate()
    }


    private var mITimerListener: ITimerListener? = null

    private var mEndTimerListener: EndTimerListener? = null


    private var mDuration: Long = 0L

    private var isOnCountDown: Boolean = false


    private var mCounter: Long = 0L

    /**
     * Initial delay before the first tick. This code only ever sets it to 0, so the first tick
     * runs at once and already counts 1000 ms.
     */
    private var delay: Long = 0L


    private var timer: Timer? = null

    private var timerTask: TimerTask? = null


    /**
     * The end callback runs before stopTimer, because stopTimer clears the listener.
     */
    private fun onTheEnd() {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mEndTimerListener?.onTheEnd()
            stopTimer()
        }
    }

    private fun onTimer(counter: Long) {
        ArchTaskExecutor.getMainThreadExecutor().execute {
            mITimerListener?.onTimer(counter)
        }
    }


    /**
     * Takes seconds and stores milliseconds, for example 3 becomes 3000.
     */
    fun setDuration(duration: Long): TimerDelegate {
        mDuration = duration * 1000
        return this
    }

    fun setEndTimerListener(mEndTimerListener: EndTimerListener?): TimerDelegate {
        this.mEndTimerListener = mEndTimerListener
        return this
    }

    fun setIsCountDown(isCountDown: Boolean): TimerDelegate {
        isOnCountDown = isCountDown
        return this
    }

    fun setTimerListener(mITimerListener: ITimerListener?): TimerDelegate {
        this.mITimerListener = mITimerListener
        return this
    }


    fun startTimer() {
        // While a timer exists, this call does nothing, so only one task runs at a time.
        if (timer != null) return
        timer = Timer( TimerDelegate::class.java.name)

        timerTask = object : TimerTask() {
            override fun run() {
                mCounter += COUNT_DOWN_INTERVAL
                // With a duration of 3000, ticks at 1000, 2000 and 3000 report 2, 1 and 0 when
                // counting down, or 1, 2 and 3 when counting up. The tick at 4000 ends the timer.
                if (mCounter > mDuration) {
                    onTheEnd()
                    return
                }

                // Reports remaining seconds when counting down, elapsed seconds otherwise
                val counter = if (isOnCountDown) (mDuration - mCounter) / COUNT_DOWN_INTERVAL else mCounter / COUNT_DOWN_INTERVAL
                onTimer(counter)
            }
        }

        timerTask?.let { timer?.schedule(it, delay, COUNT_DOWN_INTERVAL) }
    }

    /**
     * Also clears the duration, the mode and the listeners, so a reused instance must be
     * configured again before startTimer.
     */
    fun stopTimer() {
        timer?.cancel()
        timer = null

        timerTask?.cancel()
        timerTask = null

        mCounter = 0L
        delay = 0L
        mDuration = 0L
        isOnCountDown = false

        mITimerListener = null
        mEndTimerListener = null
    }

}
