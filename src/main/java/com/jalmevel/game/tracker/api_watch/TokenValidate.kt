/*
 * Handles the result of an authenticated request: a code equal to
 * AgentSp.REQUEST_HTTP_RESULT_CODE_400 marks the token as invalid, so the UI is told, the user is
 * cleared and the result is reported as handled.
 */
package com.jalmevel.game.tracker.api_watch

import android.content.Intent

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.blankj.utilcode.util.ActivityUtils
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.receiver.HandoutReceiver
import com.jalmevel.game.supers.agent_assiter.FuelResultWrapper
import com.jalmevel.game.supers.agent_assiter.UserTokenValidate
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.ToastView

class TokenValidate : UserTokenValidate {
    private fun notifyUi(mWrapper: FuelResultWrapper) {
        // A user who is already logged out gets no second broadcast or toast.
        if (Agent.userEvent().isLogOut()) {
            return
        }
        val localBroadcastManager = LocalBroadcastManager.getInstance(Agent.getContext())
        val intent = Intent(Agent.getContext(), HandoutReceiver::class.java)
        intent.action = "user_out_of_token"
        intent.putExtra("GiftBagV2Result", true)
        localBroadcastManager.sendBroadcast(intent)
        // The broadcast goes out before the user is cleared, and the server's message is toasted
        // last.
        Agent.userEvent().userClear(ActivityUtils.getTopActivity())
        ToastView.toastInfo(Agent.getContext(), mWrapper.message)
    }

    override fun onTokenValidate(mWrapper: FuelResultWrapper): Boolean {
        if (mWrapper.code == AgentSp.REQUEST_HTTP_RESULT_CODE_400) {
            notifyUi(mWrapper)
            // True tells the caller this result was consumed; every other code returns false.
            return true
        }
        return false
    }
}
