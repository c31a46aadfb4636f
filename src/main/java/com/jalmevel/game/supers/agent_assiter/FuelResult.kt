/*
 * Holds one request's outcome: a parsed model with its raw JSON on success, or a FuelException
 * with isSuccess false on failure.
 */
package com.jalmevel.game.supers.agent_assiter

data class FuelResult<T>(
        val model: T? = null,
        val json: String = "",
        @get:JvmName("getIsSuccess")
        val isSuccess: Boolean = true,
        val e: FuelException? = null
) {
    fun isSuccess() = isSuccess

    companion object {
        fun <T> failure(e: FuelException): FuelResult<T> {
            return FuelResult(isSuccess = false, e = e)
        }

        /**
         * isSuccess can be passed as false here, which gives a failed result with no exception
         * attached.
         */
        fun <T> success(model: T? = null, json: String = "", isSuccess: Boolean = true): FuelResult<T> {
            return FuelResult(model = model, json = json, isSuccess = isSuccess)
        }
    }
}
