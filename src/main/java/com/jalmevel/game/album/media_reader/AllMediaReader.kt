package com.jalmevel.game.album.media_reader

import com.jalmevel.game.album.bean.AlbumFile

class AllMediaReader : AlbumMediaReader() {
    override fun readFiles(): List<AlbumFile> =
        ImageMediaReader().readFiles() + VideoMediaReader().readFiles()
}
