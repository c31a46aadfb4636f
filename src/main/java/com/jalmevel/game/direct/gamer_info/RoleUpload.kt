package com.jalmevel.game.direct.gamer_info

import com.jalmevel.game.supers.agent_assiter.AgentApi
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.utils.doPost

/**
 * Role upload: posts /kkpart, which carries the role fields set on GamerInfoDelegate like every request.
 */
class RoleUpload {

    fun onUpLoad(result: ((isSuccess: Boolean) -> Unit)? = null) {
        AgentApi.ROLE.doPost().forRequestString {
            result?.invoke(it.isSuccess)
        }
    }
}
