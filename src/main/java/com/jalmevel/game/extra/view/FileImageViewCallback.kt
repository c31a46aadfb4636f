/*
 * Gets the loading signal and then the uploaded results from FileImageView.
 */
package com.jalmevel.game.extra.view

interface FileImageViewCallback {
    fun onShowLoading()
    fun onResult(ls:List<String>)
}
