/*
 * Lets the user pick one image from the album, with the camera disabled, and uploads it. A
 * debounced tap on the upload button starts the picker hosted by attachFragment. The first picked
 * path goes to UploadImgUtil under that fragment's lifecycleScope. The callback gets onShowLoading
 * before the upload and onResult with the first uploaded entry. attachFragment and the callback
 * should be set before the user taps.
 */
package com.jalmevel.game.extra.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.DebouncingUtils
import com.jalmevel.game.R
import com.jalmevel.game.album.Album
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.utils.inflate
import com.jalmevel.game.utils.UploadImgUtil

class FileImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /**
     * Hosts the album picker and scopes the upload. When null, a null fragment and a null scope
     * are passed on.
     */
    var attachFragment:AgentFragment? = null
    private var mCallBack:FileImageViewCallback? = null

    init {
        inflate(R.layout.agent_chanel_file_image_view, true)
        findViewById<View>(R.id.july_up_load_img_v1)?.setOnClickListener {
            // Repeated taps within the debounce window are dropped, so only one picker opens.
            if (DebouncingUtils.isValid(it))
                selectImg()
        }
    }

    private fun selectImg() {
        Album.instance
            .singleImage(useCamera = false)
            .onSuccess { list ->
                if (list.isNotEmpty()) {
                    // A null path is sent as "" rather than skipped.
                    sendImgMsg(list[0].path ?: "")
                }
            }
            .execute(fragment = attachFragment)
    }
    private fun sendImgMsg(path:String) {
        mCallBack?.onShowLoading()
        UploadImgUtil.instance.onUploadImg(
            context,
            listOf(path),
            attachFragment?.lifecycleScope
        ) { ls ->
            if (ls.isNotEmpty()) {
                // Only the first uploaded entry is forwarded, and an empty list produces no
                // onResult call after onShowLoading.
                mCallBack?.onResult(listOf(ls[0]))
            }
        }
    }

    fun setCallBack(callBack: FileImageViewCallback?) {
        this.mCallBack = callBack
    }

    companion object{
        private const val TAG = "FileImageView"
    }
}
