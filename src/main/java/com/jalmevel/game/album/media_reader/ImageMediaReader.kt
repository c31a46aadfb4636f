package com.jalmevel.game.album.media_reader

import android.provider.MediaStore
import com.jalmevel.game.album.bean.AlbumFile

class ImageMediaReader : AlbumMediaReader() {
    override fun readFiles(): List<AlbumFile> =
        query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, AlbumFile.TYPE_IMAGE)
}
