/*
 * A Fuel request interceptor that hands each request unchanged to the next handler and adds no
 * logging.
 */
package com.jalmevel.game.supers.agent_assiter

import com.github.kittinunf.fuel.core.Request

/**
 * 请求拦截器，原样传递请求
 */
object LogRequestGameInter : ((Request) -> Request) -> ((Request) -> Request) {
    private const val TAG = "LogRequestGameInter"

    override fun invoke(next: (Request) -> Request): (Request) -> Request = { request ->
        next(request)
    }
}
