/*
 * Supplies the pages of the gift bag banner. Each page is one image loaded from a bean's images
 * URL, and tapping it hands that bean to an optional ItemClick listener. addAll replaces the data
 * as a whole and refreshes the banner.
 */
package com.jalmevel.game.direct.handout.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.jalmevel.game.R
import com.jalmevel.game.direct.handout.sub_page.bag.bean.GiftBannerBean
import com.jalmevel.game.supers.utils.netUrl
import com.youth.banner.adapter.BannerAdapter

class HandoutHeaderAdapter(
  data: List<GiftBannerBean>,
  val context: Context
) : BannerAdapter<GiftBannerBean,
  HandoutHeaderAdapter.GiftBagHeaderViewHolder>(data) {
  
  private var layoutInflater: LayoutInflater
  init {
    layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
  }

  private var mItemClick: ItemClick? = null

  /**
   * Replaces rather than appends: the current items are cleared first, and a null collection
   * leaves the banner empty.
   */
  fun addAll(collection: Collection<GiftBannerBean?>?) {
    mDatas.clear()
    if (collection != null) {
      mDatas.addAll(collection)
    }
    notifyDataSetChanged()
  }

  override fun onCreateHolder(parent: ViewGroup, viewType: Int): GiftBagHeaderViewHolder {
    val inflate: View = layoutInflater.inflate(
      R.layout.agent_main_gift_bag_fragment_header_list_item,
      parent,
      false
    ) ?: View(context)
    // Each page fills the whole banner area.
    inflate.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    return GiftBagHeaderViewHolder(inflate)
  }

  override fun onBindView(
    holder: GiftBagHeaderViewHolder?,
    data: GiftBannerBean?,
    position: Int,
    size: Int
  ) {
    // A null bean or a null images field is passed on as an empty string.
    holder?.getImageView()?.netUrl(data?.images?:"")
    // The listener is set again on every bind, so a recycled holder reports the bean it now shows.
    // Clicks do nothing until setItemClick is called.
    holder?.getImageView()?.setOnClickListener {
      mItemClick?.onItemClick(data)
    }
  }

  class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder((view)) {
    private val imageView: ImageView = view.findViewById(R.id.mImage)

    fun getImageView(): ImageView = imageView
  }

  fun setItemClick(mItemClick: ItemClick?) {
    this.mItemClick = mItemClick
  }

  fun interface ItemClick {
    fun onItemClick(data: GiftBannerBean?)
  }

}
