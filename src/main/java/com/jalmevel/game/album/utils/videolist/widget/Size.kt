package com.jalmevel.game.album.utils.videolist.widget

/**
 * A width and height in pixels.
 */
data class Size(val width: Int, val height: Int)
