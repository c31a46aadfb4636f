/*
 * The error of a failed request: the HTTP status or envelope code, and the message to show.
 */
package com.jalmevel.game.supers.agent_assiter

class FuelException(val code: Int = -1, errorMsg: String? = null) : Exception(errorMsg)
