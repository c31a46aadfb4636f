/*
 * An activity that hosts a fragment picked by a page index and listens on a local broadcast for a
 * token-out signal. It registers its receiver in onCreate and unregisters it in onDestroy, and
 * registering first drops any existing receiver, so it holds at most one. The companion's entry
 * methods start it with page 2, page 4 or the default page 1. A matching broadcast sends the user
 * to the login entry screen and closes this activity.
 */
package com.jalmevel.game.direct.handout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.handout.receiver.HandoutListenerReceiver
import com.jalmevel.game.direct.handout.receiver.HandoutReceiver
import com.jalmevel.game.direct.handout.sub_page.HandoutFrameFragment
import com.jalmevel.game.supers.agent.AgentActivity

class HandoutActivity : AgentActivity(), HandoutListenerReceiver {
    /**
     * Holds the receiver while it is registered and is null otherwise.
     */
    private var mHandoutReceiver: HandoutReceiver? = null

    private fun onRegisterBroadcast() {
        // Prevents a second registration from leaving the first receiver registered.
        if (mHandoutReceiver != null) {
            onUnRegisterBroadcast()
        }

        mHandoutReceiver = HandoutReceiver()
        mHandoutReceiver?.let { receiver ->
            receiver.setListenerReceiver(this)
            // Registration uses Agent.context's LocalBroadcastManager, and unregistering uses the
            // same instance.
            LocalBroadcastManager.getInstance(Agent.context).registerReceiver(
                receiver,
                HandoutReceiver.getIntentFilter()
            )
        }
    }

    private fun onUnRegisterBroadcast() {
        if (mHandoutReceiver == null) {
            return
        }
        // Detaches the listener so the receiver no longer calls back into this activity.
        mHandoutReceiver?.setListenerReceiver(null)
        mHandoutReceiver?.let {
            LocalBroadcastManager.getInstance(Agent.context)
                .unregisterReceiver(it)
        }
        mHandoutReceiver = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_main_gift_bag_v2_activity)
        // The page index defaults to 1 when no "mPageIndex" extra is given, as with entry and
        // entryForResult.
        loadRootFragment(
            (R.id.mRootGiftContainer),
            HandoutFrameFragment.newInstance(
                intent.getIntExtra(
                    "mPageIndex",
                    1
                )
            )
        )
        onRegisterBroadcast()
    }

    companion object {
        /**
         * Private; only entryService (page 2) and entryUserCenter (page 4) call it.
         */
        private fun entryPage(mContext: Context, mPageIndex: Int) {
            mContext.startActivity(
                Intent(mContext, HandoutActivity::class.java).apply {
                    putExtra("mPageIndex", mPageIndex)
                })
        }

        @JvmStatic
        fun entry(mContext: Context) {
            mContext.startActivity(Intent(mContext, HandoutActivity::class.java))
        }

        @JvmStatic
        fun entryForResult(activity: Activity, requestCode: Int) {
            // No page extra is added, so the result-returning launch opens page 1.
            activity.startActivityForResult(
                Intent(activity, HandoutActivity::class.java),
                requestCode
            )
        }

        @JvmStatic
        fun entryService(mContext: Context) {
            entryPage(mContext, 2)
        }

        @JvmStatic
        fun entryUserCenter(mContext: Context) {
            entryPage(mContext, 4)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onUnRegisterBroadcast()
    }

    override fun onListenerReceiver(context: Context?, intent: Intent?) {
        // Acts only when the action matches and the result extra is true; any other broadcast is
        // ignored.
        if (intent != null && intent.action == HandoutReceiver.USER_INFO_OUT_TOKEN) {
            if (intent.getBooleanExtra(HandoutReceiver.GIFT_BAG_V2_RESULT, false)) {
                EnterActivity.outTokenEntry(this)
                finish()
            }
        }
    }
}
