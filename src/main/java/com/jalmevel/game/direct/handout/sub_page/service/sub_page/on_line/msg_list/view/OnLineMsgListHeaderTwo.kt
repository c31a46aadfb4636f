/*
 * Header shown above the online chat list. It displays a queue-waiting notice, the title text and
 * numbered attachment labels, and it opens a dropdown popup with the full content. upData feeds it
 * an OnLineBean; the attachment count and the title's line-count callback then decide together
 * whether the open control is shown. onFixed switches an instance to the pinned style, and
 * upDataState swaps visibility between this header and another instance.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.blankj.utilcode.util.SizeUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.jalmevel.game.supers.utils.inflate
import com.jalmevel.game.supers.views.xview.XGridLayout
import com.jalmevel.game.supers.views.xview.adapter.CommAdapter
import com.jalmevel.game.supers.views.xview.adapter.XQuickViewHolder

class OnLineMsgListHeaderTwo @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    init {
        // Must stay before the findViewById property initializers below, because Kotlin runs init
        // blocks and initializers in declaration order; if it ran later, those lookups would find
        // no views.
        inflate(R.layout.agent_main_on_line_msg_list_header_two, true)
    }

    private val headerRoot = findViewById<View>(R.id.headerRoot)
    private val mContentFra = findViewById<View>(R.id.mContentFra)
    private val mWaitingTxt = findViewById<TextView>(R.id.mWaitingTxt)

    private val openText = findViewById<TextView>(R.id.main_open_text)

    private val mExtraFra = findViewById<View>(R.id.main_extraFra)
    private val mExtra = findViewById<XGridLayout>(R.id.main_extra)
    private val mExtraAdapter = object : CommAdapter<String>(context, R.layout.agent_main_on_line_msg_list_header_two_sub) {
        override fun convert(holder: XQuickViewHolder?, item: String, position: Int) {
            // Each attachment appears only as a numbered label, so position 0 becomes "1"; the
            // item string itself is not used here.
            holder?.setText(R.id.text, Agent.getContext().getString(R.string.agent_july_extra_file, (position + 1).toString()))
        }
    }

    private val mTitleTxt = findViewById<LineTextView>(R.id.mTitleTxt)

    /**
     * Together with textViewLines, this decides whether there is more to open; both the line-count
     * callback and upData read and set these two fields.
     */
    private var picEmpty = false
    private var textViewLines = 1

    init {
        // Fires when the title's line count changes and applies the same rule as upData: the open
        // control is hidden only when there are no attachments and the title fits on one line.
        mTitleTxt.setLineCountChange {
            textViewLines = it
            if (picEmpty && it <= 1) {
                openText.visibility = View.GONE
            } else {
                openText.visibility = View.VISIBLE
            }
        }

        mExtra.adapter = mExtraAdapter

        openText.setOnClickListener { doOpen() }
        mContentFra.setOnClickListener { doOpen() }
    }

    private fun doOpen() {
        // For example, no attachments and a one-line title do nothing, while no attachments with
        // three lines, or any attachment at all, open the popup.
        if (!picEmpty || textViewLines > 1) {
            showPop()
        }
    }

    private var info: OnLineBean? = null

    private fun showPop() {
        // A new popup view is built on every open and filled from the last bean passed to upData.
        val mPop = OnLineMsgListHeaderTwoPop(context)
        mPop.setData(info)

        PopupWindow(
                mPop,
                mContentFra.width,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ).apply {

            // Lets the popup's close control dismiss this window.
            mPop.onClose = {
                this.dismiss()
            }

            // Outside touches, together with the non-null background below, let a tap outside the
            // window dismiss it.
            isOutsideTouchable = true
            isTouchable = true

            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // The platform's fade: fade in on show, fade out on dismiss.
            animationStyle = android.R.style.Animation_Toast

            // The negative y offset equal to the frame height moves the popup up, so its top lines
            // up with the content frame's top instead of its bottom.
            showAsDropDown(mContentFra, 0, -mContentFra.height, Gravity.TOP)
        }
    }

    fun contentFraHeight(): Int {
        return mContentFra.height
    }

    /**
     * Set only by onFixed and never cleared.
     */
    private var isFixed = false

    fun onFixed() {
        isFixed = true
        mWaitingTxt.visibility = View.GONE

        headerRoot.setBackgroundResource(R.color.agent_cs_CCd5e3fe)

        val dp16 = SizeUtils.dp2px(16f)
        headerRoot.setPadding(dp16, 0, dp16, 0)
    }

    /**
     * Stores the bean for showPop, then updates the waiting text, the title, the attachment labels
     * and the visibility of the open control.
     */
    fun upData(data: OnLineBean?) {
        info = data

        val queueContent = data?.queueContent
        val queueContentTrim = (queueContent ?: "").trim()
        // Hidden when there is no bean, it is not waiting, or the queue text is blank.
        // The fixed header never shows it.
        if ((data == null || !data.onWaiting()) || queueContentTrim.isEmpty()) {
            mWaitingTxt.visibility = View.GONE
        } else if (!isFixed) {
            mWaitingTxt.visibility = View.VISIBLE
        }
        mWaitingTxt.text = data?.queueContent ?: ""

        mTitleTxt.text = data?.content ?: ""


        val lsData = data?.mediaLs() ?: emptyList()

        mExtraAdapter.replaceAll(
                lsData
        )
        mExtra.setMaxItem(lsData.size)
        picEmpty = lsData.isEmpty()

        mExtraFra.visibility = if (picEmpty) View.GONE else View.VISIBLE

        // Uses the last known line count, which the callback in init may still change once the new
        // title is laid out.
        if (picEmpty && textViewLines <= 1) {
            openText.visibility = View.GONE
        } else {
            openText.visibility = View.VISIBLE
        }
    }

    fun upDataState(mHeaderTarget: OnLineMsgListHeaderTwo?) {
        // Returns early when the target is already hidden and this header is already visible;
        // otherwise it hides the target while keeping its space, and shows this header.
        if ((mHeaderTarget?.visibility == View.INVISIBLE || mHeaderTarget?.visibility == View.GONE) && visibility == View.VISIBLE) return
        mHeaderTarget?.visibility = View.INVISIBLE
        visibility = View.VISIBLE
    }
}
