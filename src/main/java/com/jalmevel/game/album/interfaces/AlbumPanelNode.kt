package com.jalmevel.game.album.interfaces

import com.jalmevel.game.album.bean.FunctionBean

/**
 * The screen that hosts the picker's pages and owns the picker run's FunctionBean.
 */
interface AlbumPanelNode {
    fun getFunctionBean(): FunctionBean?

    fun finish()

    fun onBackPressed()
}
