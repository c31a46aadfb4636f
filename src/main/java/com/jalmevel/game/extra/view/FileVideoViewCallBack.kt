/*
 * Gets the loading signal and then the uploaded results from FileVideoView.
 */
package com.jalmevel.game.extra.view

interface FileVideoViewCallBack {
    fun onShowLoading()

    fun onResult(ls: List<String>)
}
