/*
 * Hosts the handout screen as a ViewPager2 of sub-pages linked both ways to a bottom tab bar. A
 * logged-out user gets only the service page and no bottom bar. A logged-in user gets the full
 * set, reordered and filtered by the configured button list. The page whose pageId equals the
 * mPageIndex argument becomes the first tab shown, and the two change listeners keep the pager and
 * the tab bar in step.
 */
package com.jalmevel.game.direct.handout.sub_page

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.handout.sub_page.bag.HandoutFragment
import com.jalmevel.game.direct.handout.sub_page.charge.StoreExChangeV2Fragment
import com.jalmevel.game.direct.handout.sub_page.profile.ProfileFragment
import com.jalmevel.game.direct.handout.sub_page.service.ServiceV2Fragment
import com.jalmevel.game.supers.agent.AgentFragment
import com.jalmevel.game.supers.views.bottom_bar.BottomBar
import com.jalmevel.game.supers.views.bottom_bar.BottomBarTab

class HandoutFrameFragment : AgentFragment(), BottomBar.OnTabSelectedListener {

    companion object {
        /**
         * The page id to open first goes in the arguments; onCreate falls back to 1 when it is
         * absent.
         */
        fun newInstance(mPageIndex: Int): HandoutFrameFragment {
            val args = Bundle()
            args.putInt("mPageIndex", mPageIndex)
            val f = HandoutFrameFragment()
            f.arguments = args
            return f
        }
    }

    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null
    private var mAdapter: ViewPagerAdapter? = null
    private val mFragments = mutableListOf<AgentFragment>()
    private var mShowIndex = 0

    private var mPageIndex = 1

    private fun beforeLoginPageLs(): MutableList<AgentFragment> {
        return mutableListOf<AgentFragment>(
            ServiceV2Fragment.newInstance()
        )
    }

    private fun pageLs(): MutableList<AgentFragment> {
        return mutableListOf<AgentFragment>(
            HandoutFragment.newInstance(),
            ServiceV2Fragment.newInstance(),
            StoreExChangeV2Fragment.newInstance(),
            ProfileFragment.newInstance()
        )
    }

    override fun getLayoutId(): Int {
        return R.layout.agent_main_gift_bag_v2_frame_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPageIndex = arguments?.getInt("mPageIndex", 1)
            ?: 1
    }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is registered in onInitView, so it is removed here so it no longer holds on
        // to the fragment.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    override fun onInitView(view: View, mSaveInstanceState: Bundle?) {
        super.onInitView(view, mSaveInstanceState)

        mBottomBar = view.findViewById(R.id.mBottomBar)

        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this)
        mViewPager?.adapter = mAdapter
        mViewPager?.setPageTransformer(ViewPagerTransformer())
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        // pages by login state
        val pageLs: MutableList<AgentFragment> = if (Agent.userEvent().isLogOut()) {
            beforeLoginPageLs();
        } else {
            pageLs();
        }

        // page order config
        Agent.getConfigurator().getGameBackground()?.buttonConfigLs.let { list ->
            if (list == null) mFragments.addAll(pageLs)
            if (list != null) {
                for (pageIndex in list) {
                    for (page in pageLs) {
                        // Every page must implement HandoutSubPage, or this cast throws
                        // ClassCastException.
                        if ((page as HandoutSubPage).pageId() == pageIndex.id) {
                            if (!pageIndex.isOnHide) {
                                mFragments.add(page)
                            }
                        }
                    }
                }
            }
        }

        // 红点控制
        val readStatusMap: Map<String, String> =
            Agent.getConfigurator().getGameReadStatus()?.toMap() ?: emptyMap()

        // Tracks each page's position; if no page matches mPageIndex, mShowIndex stays 0, so the
        // first tab is shown.
        var showIndex = mShowIndex
        for (i in mFragments.indices) {
            val item = mFragments[i]
            if (mPageIndex == (item as HandoutSubPage).pageId()) {
                mShowIndex = showIndex
            }
            showIndex++
            val context = _mActivity ?: continue;
            mBottomBar?.addItem(
                BottomBarTab(context)
                    .setIconRes(item.icon())
                    .setTitleRes(item.title())
                    .setUnreadCountVisible((readStatusMap[item.pageId().toString()] ?: "0") != "0")
            );
        }
        // logOut
        if (Agent.userEvent().isLogOut()) {
            requireView().findViewById<View>(R.id.mBottomBarFrame)?.visibility = View.GONE
        }

        // Pages are set before setCurrentItem, whose tab selection calls back into onTabSelected
        // to move the pager.
        mAdapter?.addAll(mFragments);
        mBottomBar?.setOnTabSelectedListener(this);
        mBottomBar?.setCurrentItem(mShowIndex);
    }

    override fun onTabSelected(position: Int, prePosition: Int) {
        //防止重复调用，用户手动滑动选择底部导航的时候会调用
        if (mViewPager?.currentItem != position) {
            mViewPager?.setCurrentItem(position, false);
        }
    }

    override fun onTabUnselected(position: Int) {
    }

    override fun onTabReselected(position: Int) {
    }


    private val changeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            // A missing bar compares as -1, so the bar is updated only when it exists and is on
            // another position.
            if (mBottomBar?.currentItemPosition ?: -1 != position)
                mBottomBar?.setCurrentItem(position);
        }
    }
}
