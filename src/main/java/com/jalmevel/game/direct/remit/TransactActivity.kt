/*
 * Hosts the payment panel in its own activity. entry packs the PayingModel into the intent, and
 * onCreate builds a RemitViewPanel in the container and hands it that model. Tapping the outer
 * zone, or the panel asking to be removed, finishes the activity, and its destruction ends the
 * paying session.
 */
package com.jalmevel.game.direct.remit

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View

import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.remit.view_panel.RemitViewPanel
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.models.paying.PayingModel
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost

import kotlin.jvm.JvmStatic

/**
 * 支付控制 Activity
 */
class TransactActivity : AgentActivity(), NeoPanelHost {

    private var mRootContainer: NeoPanelContainer? = null

    override fun onBackPressedSupport() {
        // Back is ignored while the topmost panel content has an mPreView; only otherwise does it
        // close the activity.
        mRootContainer
            ?.lastViewHolderContentView
            ?.let {
                if (it.mPreView != null) {
                    return@onBackPressedSupport
                }
            }
        super.onBackPressedSupport()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_pay_activity_frame)
        // The activity must be started through entry, because without this extra the cast throws.
        val mParam = intent.getSerializableExtra("mParam") as PayingModel
        mRootContainer = findViewById(R.id.mPayingContainer)
        mRootContainer
            ?.let {
                RemitViewPanel(
                    this,
                    it
                )
            }
            ?.also {
                it.setParam(mParam)
                it.addToParent(this)
            }
        findViewById<View>(R.id.mPayingZone)
            .let {
                it.setOnClickListener {
                    this.finish()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Ends the paying session however the activity closes.
        Agent.onPaying().payingEnd()
    }

    override fun removeAllFromParent() {
        this.finish()
    }

    companion object {

        @JvmStatic
        fun entry(mActivity: Activity, mParam: PayingModel) {
            Intent(mActivity, TransactActivity::class.java)
                .also { it.putExtra("mParam", mParam) }
                .also { mActivity.startActivity(it) }
        }
    }
}
