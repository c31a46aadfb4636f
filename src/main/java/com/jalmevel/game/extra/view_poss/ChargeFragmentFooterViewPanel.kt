/*
 * Shows a horizontal strip of up to twenty picture slots that the user fills from the album picker
 * and later uploads. initView seeds the adapter with null placeholders, so every slot exists
 * before any picture is chosen. Tapping a slot opens a single-image picker through the attached
 * fragment, and the chosen file either replaces that slot or fills the first empty one.
 * mCurrentAlbumFiles tracks the placed files so that the same file is not shown twice. uploadImg
 * then sends the paths of the filled slots to UploadImgUtil, so setAttachFragment should be called
 * before picking or uploading.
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

class ChargeFragmentFooterViewPanel(context: Context, mParentView: ViewGroup) :
    NeoPanel(context, mParentView), OnItemChildClickListener {

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
        /**
         * Number of empty slots created in initView, and the limit that currentAvailableCount
         * measures against.
         */
        private const val maxPicItem = 20
    }

    /**
     * Hosts the album picker and supplies the lifecycleScope for uploads; while it is unset, both
     * calls receive null.
     */
    private var attachFragment: AgentFragment? = null

    // null items are empty picture slots
    private var mAdapter: RecyclerQuickAdapter<AlbumFile?>? = null
    private var mImageLs: RecyclerView? = null
    private var mCallback: (() -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.agent_chanel_charge_fragment_footer_view_holder
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = ViewGroup.LayoutParams.MATCH_PARENT
        }
    }

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter = object : RecyclerQuickAdapter<AlbumFile?>(R.layout.agent_chanel_charge_fragment_money_type_albun) {
            override fun convert(holder: RecyclerViewHolder, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }
        // Pre-fills the list with null slots so that there are positions to tap before any picture
        // exists.
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    /**
     * Insertion-ordered set of the files now in slots; its add result is what rejects a file that
     * is already placed.
     */
    private var mCurrentAlbumFiles: MutableSet<AlbumFile> = LinkedHashSet()

    private fun onItemConvert(holder: RecyclerViewHolder?, item: AlbumFile?) {
        // An empty slot hides its picture view, and a filled slot loads the file's local path into
        // it.
        holder?.setViewVisible(R.id.mPic, item != null)?.setViewVisible(R.id.mDelete, item != null)
            ?.setImageLocalUrl(R.id.mPic, item?.path)
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.my_send_issue_pic -> {
                // Drops rapid repeat taps on the same view, and does nothing when no slot is left
                // to fill.
                if (!DebouncingUtils.isValid(view)) return
                if (currentAvailableCount() <= 0) return
                Album.getInstance().multipleImageAlbum(false).setMaxSelectCount(1)
                    .onSuccess { result ->
                        result?.forEach {
                            // A file already in the set is skipped. If the tapped slot is
                            // occupied, its old file leaves the set and the new one takes its
                            // place. If the tapped slot is empty, the first empty slot is filled
                            // instead: tapping slot 5 while slots 0 to 2 are filled puts the file
                            // into slot 3.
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
                        mCallback?.invoke()
                    }.execute(attachFragment)

            }
            R.id.mDelete -> {
                mAdapter?.getItem(position)?.let { mCurrentAlbumFiles.remove(it) }
                mAdapter?.setData(position, null)
                mCallback?.invoke()
            }
        }
    }

    fun clear() {
        // Removes every item and placed file, then puts back the empty slots of initView.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicCount()) {
            mAdapter?.addData(null)
        }
        mCallback?.invoke()
    }

    private fun currentAvailableCount(): Int {
        // Compares the filled slots with the limit: with 3 of 20 filled, abs(3 - 20) gives 17.
        return abs(getImgSize() - maxPicCount())
    }

    fun getImgSize(): Int {
        var size = 0
        // Counts only non-null items, because empty slots are null placeholders.
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            if (mAdapter?.getItem(i) != null) {
                size++
            }
        }
        return size
    }

    private fun maxPicCount(): Int {
        return maxPicItem
    }

    private fun nullIndex(): Int {
        var ni = -1
        // Returns the lowest empty slot index, or -1 when every slot holds a file.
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

    fun getMCallback(): (() -> Unit)? {
        return mCallback
    }

    fun setMCallback(mCallback: (() -> Unit)?) {
        this.mCallback = mCallback
    }

    /**
     * Collects the paths of the filled slots in list order and uploads them. The callback receives
     * the returned list only when it has at least as many entries as paths were sent; otherwise it
     * receives an empty list.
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
