/*
 * A media picker screen that scans local media into folders and shows one folder's files in a
 * four-column grid, where the user can check up to maxSelectedCount files. onCreate takes the
 * FunctionBean from a parent AlbumPanelNode and registers a broadcast receiver, and onInitView
 * builds the fixed header, the footer and the folder panel. onNetRequest shows the loading view
 * and calls loadMedia, whose callback feeds reloadData. The selection lives in mCheckItem and is
 * copied into funBean.checkedFiles on each toggle, so the preview screens and the rescan receiver
 * rebuild mCheckItem from that list. Folder picks come back through onSelector, and the confirm
 * button hands the selection to funBean's successCallback.
 */
package com.jalmevel.game.album.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.text.format.Formatter
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.jalmevel.game.R
import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.bean.AlbumFolder
import com.jalmevel.game.album.bean.FunctionBean
import com.jalmevel.game.album.constant.FILE_SCAN
import com.jalmevel.game.album.global.AlbumAppGlobals
import com.jalmevel.game.album.interfaces.AlbumPanelNode
import com.jalmevel.game.album.media_reader.task.MediaSuspendingTask
import com.jalmevel.game.album.utils.localUrl
import com.jalmevel.game.album.utils.setImageLocalUrl
import com.jalmevel.game.album.utils.setVideoLocalUrl
import com.jalmevel.game.album.view.AlbumFolderLayout
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import com.jalmevel.game.supers.agent.sole.SimpleListFragment
import com.jalmevel.game.supers.utils.decoration.GridSpacingItemDecoration
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import kotlin.jvm.JvmStatic

class AlbumFragment : SimpleListFragment<AlbumFile>(), OnItemChildClickListener,
    View.OnClickListener, AlbumFolderFragment.AlbumFolderSelector {

    /**
     * Folder list from the latest scan; reloadData replaces it whole, and currentFolder indexes
     * into it.
     */
    private val mAlbumFolderData = mutableListOf<AlbumFolder>()
    /**
     * Shared by the layout manager and the spacing decoration, so the column count and the spacing
     * agree.
     */
    private val spanCount = 4
    private var mPreViewTextView: TextView? = null
    private var mCheckItemTextView: TextView? = null
    private var mToolbar: TextView? = null

    private var albumFolderName: TextView? = null
    private var albumFolderAvatar: ImageView? = null
    private var albumFolderMask: AlbumFolderLayout? = null

    /**
     * Current selection; its size drives the counter text and the limit check, and HashSet
     * iteration order is unspecified, so the confirmed list has no fixed order.
     */
    private val mCheckItem = HashSet<AlbumFile>()

    /**
     * Created once per AlbumFragment, attached as a child in initCenter, and wired back to this
     * fragment as its selector in onCreate.
     */
    private val albumFolderFragment = AlbumFolderFragment.newInstance()
    /**
     * Stays the same across rescans, so if a new scan returns fewer folders, reloadData's
     * getOrNull falls back to an empty folder.
     */
    private var currentFolder = 0

    /**
     * Defaults to 1 and is replaced in onCreate by funBean.selectCount when the parent is an
     * AlbumPanelNode.
     */
    private var maxSelectedCount = 1


    private var funBean: FunctionBean? = null

    /**
     * Runs in lifecycleScope, so the work follows this fragment's lifecycle; the callback swaps
     * the loading view for the content before reloadData fills the grid.
     */
    private fun loadMedia() {
        MediaSuspendingTask.instance.getMediaList(lifecycleScope, funBean) {
            mLoading?.showContent()
            reloadData(it)
        }
    }

    private fun initCenter() {
        mContent?.removeAllViews()
        mContent?.visibility = View.VISIBLE
        addFixedContent(R.layout.agent_album_fragment_folder_panel)
        albumFolderMask = mContent?.findViewById(R.id.albumFolderMask)
        // While the panel is open, swipe refresh is turned off so a pull can't reload underneath
        // it, and the folder name's selected state follows the panel.
        albumFolderMask?.setToggleListener {
            mSwipeRefreshLayout?.isEnabled = !(albumFolderMask?.isShowing ?: false)
            albumFolderName?.isSelected = albumFolderMask?.isShowing ?: false
        }
        // Falls back to container id 0 when the mask or its panel view is missing.
        loadRootFragment(albumFolderMask?.albumFolderPopupMenuViews?.id ?: 0, albumFolderFragment)
    }

    override fun getItemLayout(): Int {
        return R.layout.agent_album_fragment_item
    }

    override fun addHeaderAndFooterInList() {
        super.addHeaderAndFooterInList()
        initListHeader()
    }

    private fun initListHeader() {
        // Makes the check box a child click target so taps reach onItemChildClick.
        mAdapter?.addChildClickViewIds(R.id.albumChecked)
        mAdapter?.setOnItemChildClickListener(this)
        //  useCamera
        if (funBean?.isUseCamera == true) {
            val header =
                LayoutInflater.from(_mActivity)
                    .inflate(R.layout.agent_album_fragment_list_header, view as ViewGroup, false)
            // Clearing headers first keeps repeated calls from stacking camera headers;
            // headerLayoutCount is later used to offset positions.
            mAdapter?.removeAllHeaderView()
            mAdapter?.addHeaderView(header)
            val mCameraCover: ImageView = header.findViewById(R.id.mCameraCover)
            mCameraCover.setOnClickListener(this)
            mCameraCover.setImageResource(R.drawable.agent_album_camera_icon)
        }
    }

    @Suppress("DEPRECATION")
    private fun initRootFooter() {
//        footer
        footerFixed?.removeAllViews()
        addFixedFoot(R.layout.agent_album_fragment_root_footer)
        mPreViewTextView = footerFixed?.findViewById(R.id.mPreViewTextView)
        albumFolderAvatar = footerFixed?.findViewById(R.id.albumFolderAvatar)
        albumFolderName = footerFixed?.findViewById(R.id.albumFolderName)
        footerFixed?.findViewById<View>(R.id.albumFolderLayout)?.setOnClickListener(this)
        // Both previews open at index 0; when they report a change, mCheckItem is rebuilt from
        // funBean.checkedFiles and the whole grid and counters redraw. Any mediaType other than
        // "image" uses the video preview.
        mPreViewTextView?.setOnClickListener {
            if (mCheckItem.isEmpty()) {
                return@setOnClickListener
            }
            if (funBean?.mediaType == "image") {
                val imgFragment = AlbumPreviewFragment.newInstance()
                imgFragment.setCurrentIndex(0)
                imgFragment.setChangedListener {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(imgFragment)
            } else {
                val videoFragment = AlbumVideoPreviewFragment.newInstance()
                videoFragment.setCurrentIndex(0)
                videoFragment.setChangedListener {
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                    mAdapter?.notifyDataSetChanged()
                    presentData()
                }
                supportDelegate.start(videoFragment)
            }
        }
    }

    private fun initRootHeader() {
        //        header
        headerFixed?.removeAllViews()
        addFixedHeader(R.layout.agent_album_fragment_root_header)
        mToolbar = headerFixed?.findViewById(R.id.mToolbar)
        mToolbar?.let {
            // A null or unknown mediaType falls to the generic file title.
            val text = when (funBean?.mediaType) {
                "image" -> AlbumAppGlobals.getContext().getString(R.string.agent_album_pic)
                "video" -> AlbumAppGlobals.getContext().getString(R.string.agent_album_video)
                "all" -> AlbumAppGlobals.getContext().getString(R.string.agent_album_media)
                else -> AlbumAppGlobals.getContext().getString(R.string.agent_album_file)
            }
            it.text = text
        }
        // Tapping the title acts like back, so an open folder panel closes first.
        mToolbar?.setOnClickListener {
            onBackPressedSupport()
        }
        mCheckItemTextView = headerFixed?.findViewById(R.id.mCheckItemTextView)
        mCheckItemTextView?.setOnClickListener {
            // Passes a list copy of the selection; presentData disables this button while nothing
            // is checked.
            funBean?.successCallback?.onSuccess(mCheckItem.toTypedArray().toList())

            val parent = parentFragment
            if (parent is AlbumPanelNode) {
                parent.finish()
            }
        }
    }


    private fun presentData() {
        // Example: with 2 files checked and maxSelectedCount 9, the counter argument is "2/9".
        mCheckItemTextView?.text = _mActivity.getString(
            R.string.agent_album_selector,
            mCheckItem.size.toString() + "/" + maxSelectedCount
        )
        // Both buttons are enabled only while at least one file is checked.
        mCheckItemTextView?.isEnabled = mCheckItem.size > 0
        mPreViewTextView?.text =
            _mActivity.getString(R.string.agent_album_selector_preview, mCheckItem.size.toString())
        mPreViewTextView?.isEnabled = mCheckItem.size > 0
    }

    private fun reloadData(it: Collection<AlbumFolder>) {
        mAlbumFolderData.clear()
        mAlbumFolderData.addAll(it)

        // No folders (nothing matched the scan) load an empty list, so the empty view shows.
        val albumFolder = mAlbumFolderData.getOrNull(currentFolder) ?: AlbumFolder("")
        loadListData(albumFolder.albumFiles)
        // A folder with no files passes "#" as the avatar path.
        val path = if (albumFolder.albumFiles.isNotEmpty()) {
            albumFolder.albumFiles[0].path
        } else {
            "#"
        }
        albumFolderAvatar?.localUrl(path)
        albumFolderName?.text = albumFolder.name
        Log.d(TAG, "reloadData:" + mAlbumFolderData.size)

        // With zero folders the footer, the panel and the confirm button are hidden; with exactly
        // one folder only the footer and the panel are hidden.
        if (mAlbumFolderData.isEmpty()) {
            footerFixed?.visibility = View.GONE
            mContent?.visibility = View.GONE
            mCheckItemTextView?.visibility = View.GONE
        } else {
            // a single folder needs neither the folder footer nor the folder panel
            when (mAlbumFolderData.size) {
                // The confirm button stays, so the selection can still be submitted.
                1 -> {
                    footerFixed?.visibility = View.GONE
                    mContent?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Both branches bind the same size text, selected overlay and check state; only the cover
     * loader differs between video and other media.
     */
    override fun convertItem(holder: RecyclerViewHolder?, item: AlbumFile) {
        if (item.mediaType == AlbumFile.TYPE_VIDEO) {
            holder?.setVideoLocalUrl(R.id.bg_cover, item.path)
                ?.setText(R.id.mSizeTv, Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size))
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        } else {
            holder?.setImageLocalUrl(R.id.bg_cover, item.path)
                ?.setText(R.id.mSizeTv, Formatter.formatFileSize(AlbumAppGlobals.getContext(), item.size))
                ?.setViewVisible(R.id.selectedCover, item.isChecked)
                ?.setViewSelect(R.id.albumChecked, item.isChecked)
        }

    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return GridLayoutManager(_mActivity, spanCount)
    }

    override fun addItemDecoration(): RecyclerView.ItemDecoration {
        return GridSpacingItemDecoration(spanCount, SizeUtils.dp2px(2f), true)
    }

    /**
     * Always returns true, so back is consumed here. An open folder panel closes first; otherwise
     * the parent AlbumPanelNode handles it.
     */
    override fun onBackPressedSupport(): Boolean {
        val parent = parentFragment
        if (albumFolderMask != null && albumFolderMask!!.isShowing) {
            albumFolderMask?.toggle()
        } else if (parent is AlbumPanelNode) {
            parent.onBackPressed()
        }
        return true
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

        if (view.id == R.id.albumChecked) {
            val albumFile = mAdapter?.getItem(position)
            // Only checking a new file is blocked at the limit; unchecking always passes. Example:
            // with max 1 and one file checked, tapping another file shows the toast and returns,
            // while tapping the checked file unchecks it.
            if (mCheckItem.size >= maxSelectedCount && albumFile != null && !albumFile.isChecked) {
                Toast.makeText(_mActivity, "最多选" + maxSelectedCount, Toast.LENGTH_SHORT)
                    .show()
                return
            }
            // The flag flips first, then the set follows the new state.
            albumFile?.let { it.isChecked = !it.isChecked }
            if (albumFile != null && albumFile.isChecked) {
                mCheckItem.add(albumFile)
            } else if (albumFile != null) {
                mCheckItem.remove(albumFile)
            }
            // Keeps funBean.checkedFiles equal to the selection, because the previews and the
            // rescan receiver read it back.
            funBean?.checkedFiles?.clear()
            funBean?.checkedFiles?.addAll(mCheckItem)
            presentData()
            // The adapter counts header rows, so with the camera header shown, data item 0 is
            // redrawn at adapter position 1.
            mAdapter?.notifyItemChanged(position + (mAdapter?.headerLayoutCount ?: 0))
        }
    }

    override fun preEmptyView() {
        val stateLayout = listEmptyView?.findViewById<LoadingLayout>(R.id.mStateLayout)
        if (stateLayout != null) {
            // A mediaType of "all" falls into the generic media message.
            val msg = when (funBean?.mediaType) {
                "image" -> AlbumAppGlobals.getContext().getString(R.string.agent_album_no_img)
                "video" -> AlbumAppGlobals.getContext().getString(R.string.agent_album_no_video)
                else -> AlbumAppGlobals.getContext().getString(R.string.agent_album_no_media)
            }
            stateLayout.mEmptyText = msg
        }
        stateLayout?.showEmpty()
    }

    override fun onNetRequest() {
        mLoading?.showLoading()
        loadMedia()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreate, so the receiver lives exactly as long as the
        // fragment.
        _mActivity.unregisterReceiver(mFileReScan)
    }

    /**
     * Picking the current folder does nothing and leaves the panel open. reloadData gets a copy
     * because it clears mAlbumFolderData before adding, and passing the list itself would empty
     * it.
     */
    override fun onSelector(position: Int) {
        if (this.currentFolder == position) {
            return
        }
        this.currentFolder = position
        reloadData(mAlbumFolderData.toList())
        albumFolderMask?.toggle()
    }

    /**
     * The folder row toggles the panel and hands the folder fragment a fresh copy of the list plus
     * the current index; the camera cover branch does nothing.
     */
    override fun onClick(p0: View?) {
        when (p0?.id) {
            R.id.albumFolderLayout -> {
                albumFolderMask?.toggle()
                val newArrayList = arrayListOf<AlbumFolder>()
                newArrayList.addAll(mAlbumFolderData)
                albumFolderFragment.loadListData(newArrayList, currentFolder)
            }
            R.id.mCameraCover -> {

            }
        }

    }

    /**
     * On FILE_SCAN it clears the base isLoaded flag, then rebuilds the selection from
     * funBean.checkedFiles and refreshes the counters.
     */
    private val mFileReScan = object : BroadcastReceiver() {
        override fun onReceive(p0: Context?, p1: Intent?) {
            Log.d(TAG, "onReceive: ")
            when (p1?.action) {
                FILE_SCAN -> {
                    isLoaded = false
                    mCheckItem.clear()
                    mCheckItem.addAll(funBean?.checkedFiles ?: emptyList())
                    presentData()
                }

            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering FILE_SCAN to this receiver.
        ContextCompat.registerReceiver(_mActivity, mFileReScan, IntentFilter(FILE_SCAN), ContextCompat.RECEIVER_NOT_EXPORTED)
        albumFolderFragment.setAlbumFolderSelector(this)
        // Load more and always-refresh are both off, because each scan returns the full folder
        // list at once.
        enableLoadMore = false
        alwaysRefresh = false

        // Without an AlbumPanelNode parent, funBean stays null, so there is no callback, no media
        // type and a limit of 1.
        val parentPanelNode = parentFragment
        if (parentPanelNode is AlbumPanelNode) {
            funBean = parentPanelNode.getFunctionBean()
            maxSelectedCount = funBean?.selectCount ?: maxSelectedCount
        }


    }

    override fun onInitView(savedInstanceState: Bundle?) {
        super.onInitView(savedInstanceState)
        mAdapter?.headerWithEmptyEnable = true

        // The header and footer views must exist before presentData sets their counters, here to
        // "0/max" with both buttons disabled.
        initRootHeader()
        initRootFooter()
        initCenter()
        presentData()
    }

    /**
     * newInstance attaches an empty Bundle; all configuration comes from the parent panel in
     * onCreate.
     */
    companion object {
        private const val TAG = "AlbumFragment"
        private const val TAG_ID = 1000

        @JvmStatic
        fun newInstance(): AlbumFragment {
            val args = Bundle()
            val fragment = AlbumFragment()
            fragment.arguments = args
            return fragment
        }
    }

}
