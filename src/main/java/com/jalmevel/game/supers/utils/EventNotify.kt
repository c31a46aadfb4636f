package com.jalmevel.game.supers.utils

import androidx.lifecycle.MutableLiveData

/**
 * A bus of named sticky events: a new observer also gets the last value posted.
 */
class EventNotify private constructor() {
    private val channels = HashMap<String, Channel<*>>()

    class Channel<T> : MutableLiveData<T>() {
        fun postStickyData(value: T) = postValue(value)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T> with(key: String): Channel<T> = channels.getOrPut(key) { Channel<T>() } as Channel<T>

    companion object {
        val instance = EventNotify()
    }
}
