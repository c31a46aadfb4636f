package com.jalmevel.game.album.ui

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jalmevel.game.R
import com.jalmevel.game.album.bean.AlbumFolder
import com.jalmevel.game.album.utils.setImageLocalUrl
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent.adapter.RecyclerQuickAdapter
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder

/**
 * The list of media folders; a tap hands the folder's position to the selector.
 */
class AlbumFolderFragment : AgentFragment() {

    interface AlbumFolderSelector {
        fun onSelector(position: Int)
    }

    private var selector: AlbumFolderSelector? = null
    private val mData = ArrayList<AlbumFolder>()
    private var current = 0
    private var mAdapter: RecyclerQuickAdapter<AlbumFolder>? = null

    fun setAlbumFolderSelector(selector: AlbumFolderSelector) {
        this.selector = selector
    }

    fun loadListData(list: ArrayList<AlbumFolder>, current: Int) {
        this.current = current
        mData.clear()
        mData.addAll(list)
        mAdapter?.setList(ArrayList(mData))
    }

    override fun getLayoutId(): Int = R.layout.agent_album_folder_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.mFolderList)
        list.layoutManager = LinearLayoutManager(_mActivity)
        mAdapter = object : RecyclerQuickAdapter<AlbumFolder>(R.layout.agent_album_folder_fragment_item, ArrayList(mData)) {
            override fun convert(holder: RecyclerViewHolder, item: AlbumFolder) {
                holder.setImageLocalUrl(R.id.albumFolderAvatar, item.albumFiles.firstOrNull()?.path)
                    .setText(R.id.albumFolderName, "${item.name} (${item.albumFiles.size})")
                    .setViewVisible(R.id.albumFolderChecked, holder.layoutPosition == current)
            }
        }
        mAdapter?.setOnItemClickListener { _, _, position -> selector?.onSelector(position) }
        list.adapter = mAdapter
    }

    companion object {
        @JvmStatic
        fun newInstance(): AlbumFolderFragment = AlbumFolderFragment()
    }
}
