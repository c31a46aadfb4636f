/*
 * Lets the user pick one video from the album and uploads it. A debounced tap opens a single-video
 * picker with a size filter and a type filter, hosted by attachFragment. The first picked path
 * goes to UploadImgUtil.onUpLoadVideo under the fragment's lifecycleScope. The callback gets
 * onShowLoading before the upload and the first uploaded entry afterwards. A null fragment gives a
 * null scope.
 */
package com.jalmevel.game.extra.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.jalmevel.game.R
import com.jalmevel.game.album.Album
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.utils.inflate
import com.jalmevel.game.utils.UploadImgUtil

class FileVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    var attachFragment:AgentFragment? = null
    private var mCallBack:FileVideoViewCallBack? = null

    init {
        inflate(R.layout.agent_chanel_file_video_view, true)
        findViewById<View>(R.id.july_up_load_video_v1)?.setOnClickListener {
            if (DebouncingUtils.isValid(it))
                selectVideo()
        }
    }

    /**
     * Set attachFragment before the tap that reaches here, since execute receives it as the host.
     */
    private fun selectVideo() {
        Album.instance
            .singleVideo()
            .filterVisibility(false)
            .videoMaxSizeFilter {
                Log.d(TAG, "upLoadVideo: mSize $it")
                Log.d(TAG, "upLoadVideo: mSize ${it >= 100L.times(1024).times(1024)}")
                // Returns true from 104,857,600 bytes (100 × 1024 × 1024) upward. For example,
                // 104,857,599 gives false and 104,857,600 gives true.
                it >= 100L.times(1024).times(1024)
            }
            .videoTypeFilter {
                // The check is case-insensitive and returns true for any type not ending in "mp4".
                // For example, "video/MP4" becomes "exvideo/MP4" and gives false, while
                // "video/quicktime" gives true.
                Log.d(TAG, "upLoadVideo: mVideoType $it")
                ("ex${it}").endsWith("mp4", true).not()
            }
            .onSuccess { list ->
                if (list.isNotEmpty()) {
                    // The path may be null here, and sendVideoMsg turns it into "".
                    sendVideoMsg(list[0].path)
                }
            }.execute(fragment = attachFragment)


    }

    private fun sendVideoMsg(path: String?) {
        mCallBack?.onShowLoading()
        UploadImgUtil.instance.onUpLoadVideo(
            listOf(path ?: ""),
            attachFragment?.lifecycleScope
        ) { ls ->
            if (ls.isNotEmpty()) {
                // Only the first uploaded entry is forwarded, and an empty list produces no
                // onResult call.
                mCallBack?.onResult(listOf(ls[0]))
            }
        }
    }


    fun setCallBack(callBack: FileVideoViewCallBack?) {
        this.mCallBack = callBack
    }

    companion object{
        private const val TAG = "FileVideoView"
    }
}
