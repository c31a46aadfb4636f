/*
 * Provides a three-slot horizontal picture picker for sending an issue, whose filled paths are
 * uploaded on request. initView creates three null placeholder slots. A tap on a slot opens a
 * single-image album picker through the attached fragment, and the picked file lands either in the
 * tapped slot or in the first empty one. A set of placed files keeps the same picture from filling
 * two slots. uploadImg reads the filled slots in order and uses the attached fragment's
 * lifecycleScope, so setAttachFragment must come first.
 */
package com.jalmevel.game.extra.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.jalmevel.game.R
import com.jalmevel.game.album.Album
import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.utils.setImageLocalUrl
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.agent.adapter.RecyclerQuickAdapter
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.views.possess.NeoPanel
import com.jalmevel.game.utils.UploadImgUtil
import kotlin.math.abs

class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView), OnItemChildClickListener {
    /**
     * Fragment that launches the picker and scopes the upload; a null value is passed through to
     * both.
     */
    private var attachFragment: AgentFragment? = null
    // null items are empty picture slots
    private var mAdapter: RecyclerQuickAdapter<AlbumFile?>? = null
    private var mImageLs: RecyclerView? = null

    override fun getLayoutId(): Int {
        return R.layout.agent_chanel_my_issue_send_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
            // Unlike the layout's full width, the height follows the strip's content.
            height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object :
            RecyclerQuickAdapter<AlbumFile?>(R.layout.agent_chanel_my_issue_send_fragment_item_album) {
            override fun convert(holder: RecyclerViewHolder, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Creates the empty slots up front, so each tap has a position to fill.
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    /**
     * Keeps the files currently shown, in insertion order; a failed add marks a duplicate pick.
     */
    private var mCurrentAlbumFiles: MutableSet<AlbumFile> = LinkedHashSet()

    private fun onItemConvert(holder: RecyclerViewHolder?, item: AlbumFile?) {
        // Shows the picture view only for a filled slot and loads the file's local path into it.
        holder?.setViewVisible(R.id.mPic, item != null)?.setViewVisible(R.id.mDelete, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.my_send_issue_pic -> {
                // Repeat taps inside the debounce window are ignored, as are taps when no free
                // count remains.
                if (!DebouncingUtils.isValid(view)) return
                if (currentAvailableCount() <= 0) return
                Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(1)
                    .onSuccess { result ->
                        result?.forEach {
                            // A new file replaces an occupied tapped slot, and the replaced file
                            // is removed from the set. A tap on an empty slot fills the lowest
                            // empty index: tapping slot 2 with only slot 0 filled places the file
                            // in slot 1.
                            if (mCurrentAlbumFiles.add(it)) {
                                if (mAdapter?.getItem(position) != null) {
                                    mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                    mAdapter?.setData(position, it)
                                } else {
                                    val ni = nullIndex()
                                    if (ni >= 0) {
                                        mAdapter?.setData(ni, it)
                                    } else {
                                        mAdapter?.setData(position, it)
                                    }
                                }
                            }
                        }
                    }.execute(attachFragment)

            }
            R.id.mDelete -> {
                val item = mAdapter?.getItem(position) ?: return
                mCurrentAlbumFiles.remove(item)
                mAdapter?.setData(position, null)
            }
        }
    }

    private fun currentAvailableCount(): Int {
        // The distance between the filled count and the limit of 3: with one picture placed, abs(1
        // - 3) gives 2.
        return abs(getImgSize() - maxPicCount())
    }

    fun getImgSize(): Int {
        var size = 0
        // Null items are empty slots and are not counted.
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) != null) {
                size++
            }
        }
        return size
    }

    fun clear() {
        // Clears all items and the placed files, then adds back the empty slots.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
    }

    private fun maxPicCount(): Int {
        // Slot limit, used for the empty placeholders (at start and after clear) and for the
        // free-count check.
        return 3
    }

    private fun nullIndex(): Int {
        // Scans from the start and stops at the first null, returning -1 if none is found.
        var ni = -1
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) == null) {
                ni = i
                break
            }
        }
        return ni
    }

    fun getAttachFragment(): AgentFragment? {
        return attachFragment
    }

    fun setAttachFragment(attachFragment: AgentFragment?) {
        this.attachFragment = attachFragment
    }

    /**
     * Uploads the paths of the filled slots in list order. The result is handed on only when it is
     * at least as long as the path list; a shorter result is reported as an empty list.
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        val urls: MutableList<String> = ArrayList()
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) != null) {
                urls.add(mAdapter?.getItem(i)?.path ?: "")
            }
        }
        UploadImgUtil.getInstance().onUploadImg(mContext, urls,attachFragment?.lifecycleScope) {
            if (it.size >= urls.size) {
                res.invoke(it)
            } else {
                res.invoke(emptyList())
            }
        }
    }

}
