package com.jalmevel.game.album.bean

/**
 * What one picker run asks for: media type ("image"/"video"/"all"), how many files, the video
 * filters (true drops a file; filterVisibility false hides dropped files, true keeps them) and
 * the callback that receives the picked files.
 */
class FunctionBean {
    var mediaType: String? = "image"
    var isUseCamera: Boolean = false
    var selectCount: Int? = 1
    var checkedFiles: MutableSet<AlbumFile>? = LinkedHashSet()
    var successCallback: SuccessCallback? = null
    var filterVisibility: Boolean = true
    var videoMaxSizeFilter: ((Long) -> Boolean)? = null
    var videoTypeFilter: ((String?) -> Boolean)? = null

    fun interface SuccessCallback {
        fun onSuccess(files: List<AlbumFile>)
    }
}
