/*
 * Video player view that keeps all JzvdStd playback behavior and only swaps in its own layout
 * through getLayoutId.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view.videoview

import android.content.Context
import android.util.AttributeSet

import cn.jzvd.JzvdStd
import com.jalmevel.game.R

class GiftBagVideoPlayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : JzvdStd(context, attrs) {

    override fun getLayoutId(): Int {
        return R.layout.agent_main_gift_bag_video_player
    }

}
