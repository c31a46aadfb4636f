/*
 * Shows a paged list of system messages, binding each SysMsgBean to its row's avatar, title, date
 * and text. onInitView adds a fixed header whose toolbar pops the fragment. onNetRequest posts the
 * current pageIndex and passes the parsed list to loadListData, or puts the loading view into its
 * error state. The empty view and the failed view both write to the same mTipTv.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.sys_msg

import android.os.Bundle
import android.widget.TextView

import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequestFlow
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.utils.doPost

class SysMsgFragment : SimpleListFragment<SysMsgBean>() {
    override fun convertItem(holder: RecyclerViewHolder?, item: SysMsgBean) {
        // If holder is null, the whole chain of setter calls is skipped.
        holder?.setImageNetUrl(R.id.mAvatar, item.avatarImages)
            ?.setText(R.id.mTitle, item.title)
            ?.setText(R.id.mDate, item.date)
            ?.setText(R.id.mDes, item.content)
    }

    override fun getItemLayout(): Int {
        return R.layout.agent_main_sys_msg_fragment_item
    }

    override fun getListEmptyLayout(): Int {
        return R.layout.agent_main_sys_msg_fragment_empty_view
    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        addFixedHeader(R.layout.agent_main_sys_msg_fragment_header)
        addBagLayout(R.layout.agent_main_cs_bg_layout)
        headerFixed?.findViewById<TextView>(R.id.mToolbar)?.setOnClickListener {
            pop()
        }

    }
    override fun onNetRequest() {
        getScope {
            // Sends pageIndex as the page value; on success, even a null list is passed straight
            // to loadListData.
            doPost("/kksysMeList", listOf("page" to pageIndex))
                .forRequestFlow(parse = ModelParse<SysMsgBeanFrame>(SysMsgBeanFrame::class.java)) {
                    if (it.isSuccess) {
                        mLoading?.showContent()
                        loadListData(it.model?.list)
                    } else {
                        // Uses the no-network string when the failure has no exception or the
                        // exception has no message.
                        mLoading?.setMErrorText(it.e?.message ?: Agent.getContext().getString(R.string.agent_str_not_network))
                        mLoading?.showError()
                    }
                }
        }
    }

    override fun preEmptyView() {
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text = Agent.getContext().getText(R.string.agent_july_no_msg)
    }

    override fun preFailedView(msg: String?) {
        // Ignores msg and always shows the no-network text, whatever the reason for the failure.
        listEmptyView?.findViewById<TextView>(R.id.mTipTv)?.text = Agent.getContext().getText(R.string.agent_str_not_network)
    }

    companion object {
        fun newInstance(): SysMsgFragment {
            val args = Bundle()
            val fragment = SysMsgFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
