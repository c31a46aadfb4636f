/*
 * Builds the gift bag header: a banner carousel of gift images plus a bag frame, both inflated
 * from one layout. The banner's adapter starts empty and is exposed through adapter, so callers
 * fill it later with addAll and attach a click handler. setBannerVisibility shows or hides the
 * frame and the banner together.
 */
package com.jalmevel.game.direct.handout.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.BannerCircleIndicator
import com.jalmevel.game.direct.handout.sub_page.bag.bean.GiftBannerBean
import com.youth.banner.Banner
import com.youth.banner.config.IndicatorConfig

class HandoutFragmentHeader @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

  private lateinit var mFrame: LinearLayout
  private lateinit var mBanner: Banner<GiftBannerBean, HandoutHeaderAdapter>
  private lateinit var mAdapter: HandoutHeaderAdapter
  init {
    inflate(context, R.layout.agent_main_gift_bag_fragment_header, this)
    mBanner = findViewById(R.id.mBanner)
    mFrame  = findViewById(R.id.mBag)

    // Created with an empty list so the banner has an adapter before any data arrives.
    mAdapter = HandoutHeaderAdapter(arrayListOf(), context)
    mBanner.setIndicator(BannerCircleIndicator(context)
      .onNormalColor(R.color.agent_gift_bag_banner_normal_color)
      .onSelectedColor(R.color.agent_gift_bag_banner_selected_color)
      .onNormalWidth(R.dimen.agent_gift_bag_banner_normal_width)
      .onSelectedWidth(R.dimen.agent_gift_bag_banner_selected_width)
      .onIndicatorSpace(R.dimen.agent_gift_bag_banner_indicator_space)
      .onMargins(IndicatorConfig.Margins(0, 0, 0,
        Agent.getContext().resources.getDimension(R.dimen.agent_gift_bag_banner_margins).toInt())
      ))
    mBanner.setAdapter(mAdapter)
  }

  val adapter: HandoutHeaderAdapter get() = mAdapter

  val frame: View get() = mFrame

  /**
   * Takes a View visibility constant such as View.GONE and applies it to the frame and the banner
   * alike.
   */
  fun setBannerVisibility(mVisibility: Int) {
    mFrame.visibility = mVisibility
    mBanner.visibility = mVisibility
  }

}
