package com.jalmevel.game.album.media_reader

import android.provider.MediaStore
import com.jalmevel.game.album.bean.AlbumFile
import com.jalmevel.game.album.bean.FunctionBean

/**
 * Videos; with filterVisibility false, those the size or type filter refuses are left out.
 */
class VideoMediaReader : AlbumMediaReader() {
    private var functionBean: FunctionBean? = null

    fun withFunctionBean(functionBean: FunctionBean?): VideoMediaReader = apply { this.functionBean = functionBean }

    override fun readFiles(): List<AlbumFile> {
        val files = query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, AlbumFile.TYPE_VIDEO)
        val bean = functionBean ?: return files
        if (bean.filterVisibility) return files
        return files.filterNot {
            bean.videoMaxSizeFilter?.invoke(it.size) == true || bean.videoTypeFilter?.invoke(it.mimeType) == true
        }
    }
}
