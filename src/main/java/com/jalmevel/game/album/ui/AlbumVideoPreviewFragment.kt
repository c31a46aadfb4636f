package com.jalmevel.game.album.ui

/**
 * AlbumPreviewFragment for videos: the pages show a frame of each video.
 */
class AlbumVideoPreviewFragment : AlbumPreviewFragment() {
    override val isVideo = true

    companion object {
        @JvmStatic
        fun newInstance(): AlbumVideoPreviewFragment = AlbumVideoPreviewFragment()
    }
}
