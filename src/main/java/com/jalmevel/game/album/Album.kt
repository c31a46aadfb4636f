/*
 * Entry of the in-SDK media picker: Album.instance.singleImage()...onSuccess {}.execute(fragment)
 * opens AlbumPanelFragment over the fragment and hands the picked files to onSuccess.
 */
package com.jalmevel.game.album

import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.bean.FunctionBean
import com.jalmevel.game.album.ui.AlbumPanelFragment
import com.jalmevel.game.supers.agent.AgentFragment

class Album private constructor() {

    fun singleImage(useCamera: Boolean = false): Builder = Builder("image", useCamera)

    fun singleVideo(): Builder = Builder("video", false)

    fun multipleImageAlbum(useCamera: Boolean): Builder = Builder("image", useCamera)

    class Builder internal constructor(mediaType: String, useCamera: Boolean) {
        private val bean = FunctionBean().also {
            it.mediaType = mediaType
            it.isUseCamera = useCamera
        }

        fun setMaxSelectCount(count: Int): Builder = apply { bean.selectCount = count }

        fun filterVisibility(visible: Boolean): Builder = apply { bean.filterVisibility = visible }

        /** true drops the video of that size. */
        fun videoMaxSizeFilter(filter: (Long) -> Boolean): Builder = apply { bean.videoMaxSizeFilter = filter }

        /** true drops the video of that mime type. */
        fun videoTypeFilter(filter: (String?) -> Boolean): Builder = apply { bean.videoTypeFilter = filter }

        fun onSuccess(callback: (List<AlbumFile>) -> Unit): Builder =
            apply { bean.successCallback = FunctionBean.SuccessCallback { callback(it) } }

        fun execute(fragment: AgentFragment?) {
            fragment?.start(AlbumPanelFragment.newInstance(bean))
        }
    }

    companion object {
        @get:JvmName("instanceValue")
        val instance: Album by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { Album() }

        @JvmStatic
        fun getInstance(): Album = instance
    }
}
