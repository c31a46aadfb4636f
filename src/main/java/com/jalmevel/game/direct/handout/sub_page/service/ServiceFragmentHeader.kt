/*
 * Fills a banner from the service list response and hands the banner view with its image URLs to a
 * resize callback. onUpData stores the URLs in mUrls and calls the callback if one is set, while
 * setOnResize replays the stored URLs at once, so the two may be called in either order. Tapped
 * banners go to the click function passed with the data.
 */
package com.jalmevel.game.direct.handout.sub_page.service

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.jalmevel.game.R
import com.jalmevel.game.supers.utils.netUrl
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder
import com.youth.banner.indicator.CircleIndicator

/**
 * Header of the service centre list: a banner of the response's banners. The banner view and its
 * image URLs go to the resize callback, also when it is set after the data.
 */
class ServiceFragmentHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val mBanner: Banner<ServiceBannerModel, BannerImageAdapter<ServiceBannerModel>>
    /**
     * Null until the first onUpData, after which setOnResize has something to replay.
     */
    private var mUrls: List<String>? = null
    private var onResize: ((View, List<String>) -> Unit)? = null

    init {
        inflate(context, R.layout.agent_main_service_fragment_header, this)
        mBanner = findViewById(R.id.mBanner)
        mBanner.setIndicator(CircleIndicator(context))
    }

    fun onUpData(response: GiftFloatServiceList?, click: (ServiceBannerModel?) -> Unit) {
        val ls = response?.banner ?: emptyList()
        // With no banners the view is hidden, but the adapter, listener and callback still run
        // with the empty list.
        mBanner.visibility = if (ls.isEmpty()) View.GONE else View.VISIBLE
        mBanner.setAdapter(object : BannerImageAdapter<ServiceBannerModel>(ls) {
            override fun onBindView(holder: BannerImageHolder, data: ServiceBannerModel, position: Int, size: Int) {
                holder.imageView.netUrl(data.images ?: "")
            }
        })
        mBanner.setOnBannerListener { data, _ -> click(data) }
        // Banners without an image are skipped, so URL positions may not match banner positions.
        val urls = ls.mapNotNull { it.images }
        mUrls = urls
        onResize?.invoke(mBanner, urls)
    }

    fun setOnResize(cb: (View, List<String>) -> Unit) {
        onResize = cb
        mUrls?.let { cb(mBanner, it) }
    }
}
