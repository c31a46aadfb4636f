package com.jalmevel.game.album.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.jalmevel.game.R
import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.interfaces.AlbumPanelNode
import com.jalmevel.game.album.utils.setImageLocalUrl
import com.jalmevel.game.album.utils.setVideoLocalUrl
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent.adapter.RecyclerQuickAdapter
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder

/**
 * Pages through the checked files of the picker run; the check mark takes the shown file out of
 * (or back into) the selection and tells the listener.
 */
open class AlbumPreviewFragment : AgentFragment() {
    private var currentIndex = 0
    private var mChangedListener: (() -> Unit)? = null
    private var mToolbar: TextView? = null
    private var mCheck: View? = null
    private var files: List<AlbumFile> = emptyList()

    protected open val isVideo = false

    fun setCurrentIndex(index: Int) {
        currentIndex = index
    }

    fun setChangedListener(listener: () -> Unit) {
        mChangedListener = listener
    }

    override fun getLayoutId(): Int = R.layout.agent_album_preview_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val bean = (parentFragment as? AlbumPanelNode)?.getFunctionBean()
        files = bean?.checkedFiles?.toList() ?: emptyList()
        mToolbar = view.findViewById(R.id.mToolbar)
        mToolbar?.setOnClickListener { pop() }
        mCheck = view.findViewById(R.id.mPreviewCheck)
        mCheck?.setOnClickListener {
            val file = files.getOrNull(currentIndex) ?: return@setOnClickListener
            file.isChecked = !file.isChecked
            if (file.isChecked) bean?.checkedFiles?.add(file) else bean?.checkedFiles?.remove(file)
            present()
            mChangedListener?.invoke()
        }
        val list = view.findViewById<RecyclerView>(R.id.mPreviewList)
        val manager = LinearLayoutManager(_mActivity, LinearLayoutManager.HORIZONTAL, false)
        list.layoutManager = manager
        PagerSnapHelper().attachToRecyclerView(list)
        list.adapter = object : RecyclerQuickAdapter<AlbumFile>(R.layout.agent_album_preview_item, files.toMutableList()) {
            override fun convert(holder: RecyclerViewHolder, item: AlbumFile) {
                if (isVideo) holder.setVideoLocalUrl(R.id.mPreviewImg, item.path)
                else holder.setImageLocalUrl(R.id.mPreviewImg, item.path)
            }
        }
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                val position = manager.findFirstCompletelyVisibleItemPosition()
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position >= 0) {
                    currentIndex = position
                    present()
                }
            }
        })
        list.scrollToPosition(currentIndex)
        present()
    }

    private fun present() {
        mToolbar?.text = "${currentIndex + 1}/${files.size}"
        mCheck?.isSelected = files.getOrNull(currentIndex)?.isChecked == true
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumPreviewFragment = AlbumPreviewFragment()
    }
}
