/*
 * Shows one network image in a bottom popup with a close button. imgUrl must be set before the
 * popup is created, and closing it hides the host activity's system bars again.
 */
package com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.lxj.xpopup.core.BottomPopupView
import com.jalmevel.game.R
import com.jalmevel.game.supers.utils.hideSysUI
import com.jalmevel.game.supers.utils.netUrl

/** 图片预览全屏 **/
class ImgPreviewPop(context: Context) : BottomPopupView(context), View.OnClickListener {

  /**
   * Read only once, in onCreate, so assigning it after the popup has been created does not change
   * the shown image.
   */
  var imgUrl = ""

  override fun getImplLayoutId(): Int {
    return R.layout.agent_img_preview_pop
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
    findViewById<View>(R.id.mClose).setOnClickListener(this)
    findViewById<ImageView>(R.id.mPhotoView).netUrl(imgUrl)
  }

  override fun onDismiss() {
    super.onDismiss()
    (activity as? AppCompatActivity)?.hideSysUI()
  }

}
