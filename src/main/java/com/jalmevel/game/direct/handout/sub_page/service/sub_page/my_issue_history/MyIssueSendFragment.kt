/*
 * A fragment for composing an issue: the user types text, may attach pictures through a picture
 * panel, and submits both as a new work order. Tapping the submit button shows the upload view and
 * uploads any images first, and that upload's callback then posts the text and media. A successful
 * post replaces this screen with the online conversation for the returned work id. If that id
 * can't be read, the fragment calls onNotify and closes instead.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.core.os.bundleOf
import com.google.gson.JsonParser
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.OnLineFragment
import com.jalmevel.game.extra.view_poss.MyIssueSendViewPanel
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.forRequestFlowString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.utils.doPost

class MyIssueSendFragment : AgentFragment(), View.OnClickListener, NeoPanelHost {

    companion object {
        private const val TAG = "MyIssueSendFragment"

        private const val maxPicItem = 3

        fun newInstance(mTitle: String) = MyIssueSendFragment().apply {
            arguments = bundleOf("mTitle" to mTitle)
        }
    }

    /**
     * Called only when the success response has no readable work id; cleared in onDestroy so it
     * can't run after the fragment is gone.
     */
    var onNotify: (() -> Unit)? = null
    private var mInputEd: EditText? = null
    /**
     * Shown when a submission starts and hidden again on either a success or a failure result.
     */
    internal var mUpLoad: View? = null


    override fun getLayoutId(): Int {
        return R.layout.agent_main_my_issue_send_fragment
    }
    private var mTitle = ""

    private var mViewHolder: MyIssueSendViewPanel? = null
    private var mIssuePicAre: NeoPanelContainer? = null


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.mNavBack -> pop()
            R.id.history_hand_over -> {
                mUpLoad?.visibility = View.VISIBLE
                // With no images, or no panel, the upload is skipped and the message is posted at
                // once with an empty media list.
                if ((mViewHolder?.getImgSize() ?: 0) > 0) {
                    // onUpLoadMsg is passed as the callback that receives the list of strings sent
                    // as media.
                    mViewHolder?.uploadImg(::onUpLoadMsg)
                } else onUpLoadMsg(emptyList())
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        onNotify = null
        // Clearing the panel and detaching this fragment undoes the binding made in onInitView.
        mViewHolder?.clear()
        mViewHolder?.setAttachFragment(null)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mTitle = arguments?.getString("mTitle", "") ?: ""
    }

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        view.findViewById<TextView>(R.id.mNavBack)?.text = mTitle

        mUpLoad = view.findViewById(R.id.mUpLoad)
        mInputEd = view.findViewById(R.id.mInputEd)

        mInputEd?.apply {
            filters = arrayOf<InputFilter>(CharFilter.noLineBreakFilter())
        }
        mIssuePicAre = view.findViewById(R.id.mIssuePicAre)

        mIssuePicAre?.apply {
            // The panel is built around the picture area and registered on it with this fragment
            // as the host.
            mViewHolder = MyIssueSendViewPanel(_mActivity, this)
            addViewHolder(this@MyIssueSendFragment, mViewHolder!!)
        }
        mViewHolder?.setAttachFragment(this)

        arrayOf(R.id.mNavBack, R.id.history_hand_over).forEach { id ->
            view.findViewById<View?>(id)?.setOnClickListener(this)
        }


    }

    private fun onUpLoadMsg(ls: List<String>) {
        // A null text field is sent as empty content rather than failing.
        val text = (mInputEd?.text ?: "").toString()
        getScope {
            // The media strings are joined with ", ", so ["a", "b"] is sent as "a, b".
            doPost("/kkservingWorkOrAdd", listOf("content" to text, "media" to ls.joinToString())).apply {
                forRequestFlowString {
                    if (it.isSuccess) {
                        ToastView.toastInfo(_mActivity, _mActivity.getString(R.string.agent_send_success).tr())
                        mUpLoad?.visibility = View.GONE

                        fun closeForm() = pop()

                        // Opens the online conversation for the new work order; falls back to notifying and closing
                        fun openChat() {
                            try {
                                // Expects a numeric info.work_id; for {"info":{"work_id":12}} the
                                // id string is "12". A missing or wrongly typed field throws and
                                // falls through to the catch.
                                val str = JsonParser().parse(it.json).asJsonObject
                                    .get("info").asJsonObject
                                    .get("work_id").asNumber.toString()
                                // startWithPop opens the conversation in place of this screen, so
                                // back does not return to the send form.
                                startWithPop(OnLineFragment.newInstance(Agent.getContext().getString(R.string.agent_m_on_line_issue).tr(), str))
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // Fallback path: notify the caller, then pop this screen.
                                onNotify?.invoke()
                                closeForm()
                            }
                        }
                        openChat()

                    } else {
                        // On failure the form stays open with its text, and the toast shows the
                        // error message or the network string.
                        mUpLoad?.visibility = View.GONE
                        ToastView.toastInfo(_mActivity, it.e?.message ?: _mActivity.getString(R.string.agent_str_not_network).tr())
                    }
                }
            }
        }
    }


}
