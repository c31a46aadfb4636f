package com.jalmevel.game.album.bean

/**
 * A bucket of media files; the reader's first folder holds all of them.
 */
class AlbumFolder(var name: String, val albumFiles: MutableList<AlbumFile> = mutableListOf())
