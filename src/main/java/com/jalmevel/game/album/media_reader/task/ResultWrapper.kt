package com.jalmevel.game.album.media_reader.task

import com.jalmevel.game.album.bean.AlbumFolder

class ResultWrapper {
    val albumFolders: MutableList<AlbumFolder> = mutableListOf()
}
