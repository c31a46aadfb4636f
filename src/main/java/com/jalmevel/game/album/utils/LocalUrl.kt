package com.jalmevel.game.album.utils

import android.widget.ImageView
import androidx.annotation.IdRes
import coil.decode.VideoFrameDecoder
import coil.load
import com.jalmevel.game.supers.agent.adapter.RecyclerViewHolder
import java.io.File

/** Shows a local picture file. */
fun ImageView.localUrl(path: String?) {
    load(File(path ?: ""))
}

/** Shows a frame of a local video file. */
fun ImageView.videoLocalUrl(path: String?) {
    load(File(path ?: "")) { decoder(VideoFrameDecoder(context)) }
}

fun RecyclerViewHolder.setImageLocalUrl(@IdRes id: Int, path: String?): RecyclerViewHolder {
    getView<ImageView>(id).localUrl(path)
    return this
}

fun RecyclerViewHolder.setVideoLocalUrl(@IdRes id: Int, path: String?): RecyclerViewHolder {
    getView<ImageView>(id).videoLocalUrl(path)
    return this
}
