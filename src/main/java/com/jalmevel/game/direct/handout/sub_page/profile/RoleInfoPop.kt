/*
 * Shows a centred popup that requests role info from "/kkgetma" and lists name/value rows in a
 * grid above a free-text block. Some rows show their value, and some offer a copy button that puts
 * the value on the clipboard. Its size comes from the screen's longer and shorter sides. onCreate
 * wires the views, the adapter and the click listeners, then starts the first load. The refresh
 * button repeats the request, and dismissing the popup calls hideSysUI.
 */
package com.jalmevel.game.direct.handout.sub_page.profile

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.ClipboardUtils
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import com.jalmevel.game.supers.views.xview.XGridLayout
import com.jalmevel.game.supers.views.xview.adapter.CommAdapter
import com.jalmevel.game.supers.views.xview.adapter.XQuickViewHolder
import com.jalmevel.game.utils.doPost

class RoleInfoPop : CenterPopupView ,View.OnClickListener{


    companion object {
        private const val TAG = "RoleInfoPop"
    }

    private var mLoading: LoadingLayout? = null

    private var mXGridLayout: XGridLayout? = null

    private var mContentTx: TextView? = null

    private var mAdapter: CommAdapter<RoleInfoTxtListItem>? = null


    /**
     * Taking the max and min makes the sizing independent of orientation; for example, 1080x2340
     * gives a width of 2340 and a height of 1080.
     */
    private val mScreenWidth: Int = Math.max(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())
    private val mScreenHeight: Int =  Math.min(ScreenUtils.getAppScreenWidth(), ScreenUtils.getAppScreenHeight())

    /**
     * The title is read only once, in onCreate, so it must be set before the popup is shown.
     */
    var mTitle: String = ""

    constructor(context: Context) : super(context) {

    }


    override fun getImplLayoutId(): Int = R.layout.agent_main_role_info_pop


    /**
     * With the example above, the height is 1080*0.8 = 864 and the width is 2340*0.6 = 1404; the
     * max and popup sizes are equal, so the popup has a fixed size.
     */
    override fun getMaxHeight(): Int = (mScreenHeight * 0.8).toInt()

    override fun getMaxWidth(): Int = (mScreenWidth * 0.6f).toInt()

    override fun getPopupHeight(): Int = (mScreenHeight * 0.8).toInt()

    override fun getPopupWidth(): Int = (mScreenWidth * 0.6f).toInt()

    override fun onClick(v: View?) {
        // Ids other than the close and refresh buttons are ignored.
        when(v?.id){
            R.id.onDismiss -> dismiss()
            R.id.mRefresh -> getInfo()

        }
    }

    override fun onCreate() {
        super.onCreate()
        mLoading = findViewById(R.id.mLoading)
        mXGridLayout = findViewById(R.id.mXGridLayout)
        mContentTx = findViewById(R.id.mContentTx)
        ((findViewById(R.id.tv_title)) as TextView).text = mTitle
        mAdapter = object : CommAdapter<RoleInfoTxtListItem>(context, R.layout.agent_main_role_info_pop_item_pop){

            override fun convert(holder: XQuickViewHolder?, item: RoleInfoTxtListItem?, position: Int){
                // Flags are compared with the string "1". A row shows its value only when
                // mShowValue is "1"; otherwise the text is cleared and hidden. The copy button is
                // visible only when isCopy is "1".
                holder?.setText(R.id.mTitle,item?.name ?: "")?.setText(R.id.mCopy,item?.copyName ?: "")
                    ?.setText(R.id.mContent,if (item?.mShowValue == "1") item.valueTxt ?: "" else "")
                    ?.setVisible(R.id.mContent,item?.mShowValue == "1")
                    ?.setVisible(R.id.mCopy,item?.isCopy == "1")
                    ?.setOnClickListener(R.id.mCopy){
                        val value = item?.valueTxt ?: ""
                        // A null or empty value shows the cannot-copy toast and returns without
                        // touching the clipboard.
                        if (value == ""){
                            ToastView.toastInfo(
                                this@RoleInfoPop.context,
                                String.format(
                                    Agent.local(),
                                    tr(Agent.getContext().getString(R.string.agent_july_can_not_copy)),
                                )
                            )
                            return@setOnClickListener
                        }
                        ClipboardUtils.copyText(value)
                        ToastView.toastInfo(
                            this@RoleInfoPop.context,
                            String.format(
                                Agent.local(),
                                tr(Agent.getContext().getString(R.string.agent_july_copy)),
                            )
                        )
                    }
            }
        }

        mXGridLayout?.adapter = mAdapter

        // The lookup is null-safe, so an id missing from the layout is simply skipped.
        intArrayOf(R.id.onDismiss, R.id.mRefresh).forEach {
            findViewById<View?>(it)?.setOnClickListener(this)
        }

        getInfo()
    }

    private fun getInfo(){
        mLoading?.showLoading()
        // On success, the whole adapter list is replaced and the grid's item limit is set to the
        // row count. A null model gives an empty list and empty text.
        doPost("/kkgetma")
            .forRequest(parse = ModelParse(RoleInfoTxt::class.java)){
                if (it.isSuccess()){
                    mLoading?.showContent()
                    val list = it.model?.list ?: listOf()
                    mAdapter?.changeAll(list)
                    mXGridLayout?.setMaxItem(list.size)
                    mContentTx?.let { contentTx ->
                        contentTx.text = it.model?.content ?: ""
                    }
                }else if (mLoading != null) {
                    mLoading?.setErrorText(it.e?.message ?: Agent.getContext().getString(R.string.agent_str_network_connection_exception))
                    mLoading?.showError()
                }
            }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Runs hideSysUI after the base dismissal handling.
        hideSysUI(context)
    }




}
