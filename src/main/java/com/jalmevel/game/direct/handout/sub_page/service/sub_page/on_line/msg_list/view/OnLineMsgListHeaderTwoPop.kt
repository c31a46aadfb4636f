/*
 * Content of the dropdown popup opened from the chat list header. It shows the full title and
 * loads every media entry as an image in a grid. The owner creates it, calls setData, and sets
 * onClose so the close control can dismiss the surrounding window.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.bean.OnLineBean
import com.jalmevel.game.supers.utils.ImgLoaderCallback
import com.jalmevel.game.supers.utils.inflate
import com.jalmevel.game.supers.views.xview.XGridLayout
import com.jalmevel.game.supers.views.xview.adapter.CommAdapter
import com.jalmevel.game.supers.views.xview.adapter.XQuickViewHolder

class OnLineMsgListHeaderTwoPop @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    init {
        inflate(R.layout.agent_main_on_line_msg_list_header_two_pop, true)
    }

    private val closeText = findViewById<TextView>(R.id.main_close_text)
    private val mExtraFra = findViewById<View>(R.id.main_extraFra)
    private val mExtra = findViewById<XGridLayout>(R.id.main_extra)
    private val mTitleTxt = findViewById<TextView>(R.id.mTitleTxt)
    private val mExtraAdapter = object : CommAdapter<String>(context, R.layout.agent_main_on_line_msg_list_header_two_sub_pop) {
        override fun convert(holder: XQuickViewHolder?, item: String?, position: Int) {
            // Loads each entry's trimmed URL as a network image; success and failure are only
            // logged, with the position logged on success.
            holder?.setImgNet(R.id.mImag, (item ?: "").trim(), object : ImgLoaderCallback {
                override fun onSuccess() {
                    Log.d(TAG, "onSuccess: position$position")
                }

                override fun onError(e: Exception?) {
                    Log.d(TAG, "onError: ${e?.message}")
                }
            })
        }
    }

    init {
        mExtra.adapter = mExtraAdapter

        // Sets the grid limit to the largest Int, so the item count is not capped in practice.
        mExtra.setMaxItem(Int.MAX_VALUE)

        closeText.setOnClickListener { doClose() }
    }

    /**
     * Stays null until the owner assigns it, and until then the close control does nothing.
     */
    var onClose: (() -> Unit)? = null

    private fun doClose() {
        onClose?.invoke()
    }

    fun setData(info: OnLineBean?) {
        mTitleTxt.text = info?.content ?: ""
        val lsData = info?.mediaLs() ?: emptyList()

        mExtraAdapter.replaceAll(
                lsData
        )

        // The frame is only ever hidden here, never shown again; the header builds a new instance
        // for each popup.
        if (lsData.isEmpty()) mExtraFra.visibility = View.GONE

    }

    companion object {
        private const val TAG = "OnLineMsgListHeaderTwoP"
    }
}
