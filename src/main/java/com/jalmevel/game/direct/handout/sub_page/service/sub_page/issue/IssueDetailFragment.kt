/*
 * Shows the detail of one help question and lets the user rate it as helpful or not. The question
 * id arrives in the arguments bundle built by newInstance and is read in onCreate. onViewCreated
 * binds the views, and onLazyInitView wires the clicks and makes the first request. getInfo posts
 * the id, and parseData fills the title and HTML body, then locks the rating buttons according to
 * the returned "types". A click on a rating button calls submit, which on success calls getInfo
 * again so the page redraws in its rated state.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent_assiter.forRequestFlowString
import com.jalmevel.game.supers.agent_assiter.getScope
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.htmltextview.HtmlFormatter
import com.jalmevel.game.supers.views.htmltextview.HtmlFormatterBuilder
import com.jalmevel.game.supers.views.htmltextview.HtmlHttpImageGetter
import com.jalmevel.game.supers.views.statelayout.StateLayout
import com.jalmevel.game.utils.doPost
import org.json.JSONObject

class IssueDetailFragment : AgentFragment(),View.OnClickListener{


    companion object {
        /**
         * Stores the id under "questionId", the same key onCreate reads back.
         */
        fun newInstance(questionId:String):IssueDetailFragment{
            val bundle= Bundle()
            bundle.putString("questionId",questionId)
            val fragment= IssueDetailFragment()
            fragment.arguments=bundle
            return fragment
        }
    }



    /**
     * Stays empty when no arguments were given, and requests are then still sent with the empty
     * id.
     */
    private var questionId=""

    private var mZone: View?=null
    private var mNoHelpful: FrameLayout?=null
    private var mHelpful: FrameLayout?=null
    private var mLoading: StateLayout?=null

    private var mDes:TextView?=null
    private var mTitle:TextView?=null


    /**
     * Shows loading, posts the id, then switches to content or error. A response that fails to
     * parse is caught and shown as an error with a fixed text; a missing "info" object is one such
     * case, since getJSONObject throws. A failed request shows the exception message, or the
     * no-network string when there is none.
     */
    private fun getInfo(){
        mLoading?.showLoading()
        getScope {
            val request=doPost("/kkservingQuInfo", listOf(
                "question_id" to questionId
            ))
            request.forRequestFlowString {
                if(it.isSuccess){
                    try {
                        parseData(it.json)
                        mLoading?.showContent()
                    } catch (e: Exception) {
                        e.printStackTrace()
                        mLoading?.setErrorTextEx("数据异常")
                        mLoading?.showError()
                    }
                }else{
                    if(mLoading!=null){
                        val msg=it.e?.message ?: Agent.context.getString(R.string.agent_str_not_network)
                        mLoading?.setErrorTextEx(msg)
                    }
                    mLoading?.showError()
                }
            }
        }
    }

    private fun parseData(responseStr:String){
        val response= JSONObject(responseStr)
        val info=response.getJSONObject("info")
        mTitle?.text=info.optString("title")
        val content=info.optString("content")
        // The body is HTML, and the image getter is given mDes so remote images load into that
        // same TextView.
        mDes?.text=HtmlFormatter.formatHtml(HtmlFormatterBuilder().setHtml(content)
            .setImageGetter(
                HtmlHttpImageGetter(
                    mDes, true
                )
            ))
        // "1": already marked helpful, "2": already marked not helpful
        val types=info.optString("types")
        // Any other value leaves both buttons clickable and the zone visible, including the empty
        // string optString returns when the key is missing.
        when(types){
            "1"->{
                mNoHelpful?.visibility=View.GONE
                mNoHelpful?.isClickable=false
                mHelpful?.isClickable=false
                mHelpful?.isSelected=true
                mZone?.visibility=View.GONE
            }
            "2"->{
                mHelpful?.visibility=View.GONE
                mNoHelpful?.isClickable=false
                mHelpful?.isClickable=false
                mNoHelpful?.isSelected=true
                mZone?.visibility=View.GONE
            }
        }
    }

    /**
     * "1" means helpful and "2" not helpful, the same values parseData reads back. On success the
     * detail is reloaded, so parseData locks the buttons, not this method. On failure only a toast
     * is shown and the buttons stay usable.
     */
    private fun submit(types:String){
        getScope {
            val request=doPost("/kkservingQuInfoOperate", listOf(
                "question_id" to questionId,
                "types" to types
            ))
            request.forRequestFlowString(_mActivity) {
                if(it.isSuccess){
                    getInfo()
                }else{
                    val msg=it.e?.message ?: tr(Agent.context.getString(R.string.agent_str_not_network))
                    ToastView.toastInfo(_mActivity,msg)
                }
            }
        }
    }



    override fun getLayoutId(): Int {
        return R.layout.agent_issue_detail_fragment
    }

    override fun onClick(v: View?) {
        when(v?.id){
            R.id.mNavBack->{
               pop()
            }
            R.id.main_helpful->{
                submit("1")
            }
            R.id.mNoHelpful->{
                submit("2")
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        questionId = arguments?.getString("questionId", "") ?: ""

    }

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // Takes the ids from the views bound in onViewCreated. If one of those views is null, its
        // id falls back to 0 and that button gets no listener.
        intArrayOf(
            R.id.mNavBack,
            mHelpful?.id ?: 0 ,
            mNoHelpful?.id ?: 0 ,
        ).forEach {
            view?.findViewById<View>(it)?.setOnClickListener(this)
        }

        // Retry repeats the same load with the same question id.
        mLoading?.setMRetryAction {
            getInfo()
        }
        getInfo()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mZone=view.findViewById(R.id.main_zone)
        mNoHelpful=view.findViewById(R.id.mNoHelpful)
        mHelpful=view.findViewById(R.id.main_helpful)
        mLoading=view.findViewById(R.id.mLoading)
        mDes=view.findViewById(R.id.mDesTv)
        mTitle=view.findViewById(R.id.mTitleTv)

        mLoading?.setNoBackground(true)
        // Starts in the loading state so empty content is not shown while waiting for getInfo.
        mLoading?.showLoading()
    }
}
