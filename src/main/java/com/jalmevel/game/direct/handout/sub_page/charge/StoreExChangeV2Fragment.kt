/*
 * Shows the charge exchange page: on the first lazy init or resume it sets the title, builds a
 * StoreExChangeV3ViewPanel inside the root container, lets the panel write the apply button's
 * label, and makes that button open ChargeFragment. Visibility callbacks reset the panel's
 * first-load state when the page is hidden and run onFirstLoading again when it is shown.
 * onPageOpenedStatus records the open flag that isPageOpened reports.
 */
package com.jalmevel.game.direct.handout.sub_page.charge

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.blankj.utilcode.util.DebouncingUtils
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.HandoutSubPage
import com.jalmevel.game.direct.handout.sub_page.charge.viewholder.StoreExChangeV3ViewPanel
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost

class StoreExChangeV2Fragment : AgentFragment(), HandoutSubPage,
    NeoPanelHost {
    private var mMainApplyOrder: Button? = null
    /**
     * Set on the first init call, so the later call from onResume or onLazyInitView returns early
     * and the views and listeners are wired only once.
     */
    private var isInit = false

    private var mViewHolder: StoreExChangeV3ViewPanel? = null
    private var mRootContainer: NeoPanelContainer? = null
    private var onViewOpened = false

    private fun init() {
        if (isInit) {
            return
        }
        isInit = true
        requireView().findViewById<TextView>(R.id.mTitle)?.setText(title())
        mRootContainer = requireView().findViewById(R.id.mRootContainer)
        mMainApplyOrder = requireView().findViewById(R.id.main_apply_order)
        // No panel is made when mRootContainer is not found, and every later panel step then does
        // nothing through the safe calls.
        mViewHolder = mRootContainer?.let { StoreExChangeV3ViewPanel(_mActivity, it) }

        // The panel pushes label text through this callback, so the button shows whatever the
        // panel last sent.
        mViewHolder?.mApplyOrderText = {
            mMainApplyOrder?.text = it
        }
        mViewHolder?.let { mRootContainer?.addViewHolder(this, it) }
        mMainApplyOrder?.setOnClickListener {
            // Repeat clicks rejected by DebouncingUtils.isValid do not start a second
            // ChargeFragment.
            if (DebouncingUtils.isValid(it)) {
                start(ChargeFragment.newInstance())
            }
        }
        mViewHolder?.onFirstLoading()
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_store_exchange_v2_fragment_layout
    }

    override fun icon(): Int {
        return R.drawable.agent_main_gift_floating_charge
    }

    override fun isPageOpened(): Boolean {
        return onViewOpened
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mSuperBackPressedSupport = false
    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        init()
    }

    override fun onPageOpenedStatus(mOpenedStatus: Boolean) {
        onViewOpened = mOpenedStatus
    }

    override fun onResume() {
        super.onResume()
        init()
    }

    override fun onRootView(): View {
        return requireView()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        onPageSupportInvisible()
        // Clearing the first-load state here means the next onSupportVisible runs onFirstLoading
        // again.
        mViewHolder?.restFirstLoading()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        onPageSupportVisible()
        mViewHolder?.onFirstLoading()
    }

    override fun pageId(): Int {
        return 3
    }

    override fun title(): Int {
        return R.string.agent_gift_floating_charge
    }

    companion object {

        fun newInstance(): StoreExChangeV2Fragment {
            val fragment = StoreExChangeV2Fragment()
            val bundle = Bundle()
            fragment.arguments = bundle
            return fragment
        }
    }

}
