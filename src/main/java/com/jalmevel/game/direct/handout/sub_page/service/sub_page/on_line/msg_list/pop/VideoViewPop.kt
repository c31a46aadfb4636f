/*
 * Plays one network video in a bottom popup with a poster image and a close button. mVideoPath and
 * mVideoCoverPath must be set before creation, because onCreate sets up the player with them and
 * starts playback at once. Closing releases every Jzvd video and hides the system bars.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.blankj.utilcode.util.ScreenUtils
import cn.jzvd.JZDataSource
import cn.jzvd.Jzvd
import com.lxj.xpopup.core.BottomPopupView
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagJZMediaExo
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.view.videoview.GiftBagVideoPlayer
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.utils.netVideoUrl

class VideoViewPop(context: Context) : BottomPopupView(context), View.OnClickListener {


  var mVideoPath = ""

  var mVideoCoverPath = ""
  private var mGiftBagVideoPlayer: GiftBagVideoPlayer? = null

  override fun getImplLayoutId(): Int {
    return R.layout.agent_service_video_view_pop
  }

  override fun getMaxHeight(): Int {
    return (ScreenUtils.getAppScreenHeight() * .7f).toInt()
  }

  override fun onClick(v: View?) {
    when (v?.id) {
      R.id.mClose -> {
        dismiss()
      }
    }
  }

  override fun onCreate() {
    super.onCreate()
    findViewById<View>(R.id.mClose)?.setOnClickListener(this)
    mGiftBagVideoPlayer = findViewById(R.id.mGiftBagVideoPlayer)
    val source = JZDataSource(mVideoPath)
    // Loops the clip, so it keeps replaying until the popup closes.
    source.looping = true
    // The 0 selects the player's normal screen mode, and GiftBagJZMediaExo is the playback engine
    // class.
    mGiftBagVideoPlayer?.setUp(source, 0, GiftBagJZMediaExo::class.java)
    mGiftBagVideoPlayer?.posterImageView?.netVideoUrl(mVideoCoverPath)
    mGiftBagVideoPlayer?.startVideo()
  }

  override fun onDismiss() {
    super.onDismiss()
    // Stops and frees playback; without this, the looping video could keep running after the popup
    // is gone.
    Jzvd.releaseAllVideos()
    (activity as? AppCompatActivity)?.hideSysUI()
  }
}
