/*
 * Feeds ViewPager2 from a list of ready-made fragment instances that addAll swaps out as a whole.
 */
package com.jalmevel.game.direct.handout.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

/**
 * Pager adapter over a replaceable list of fragments.
 */
class ViewPagerAdapter(private val hostFragment: Fragment) : FragmentStateAdapter(hostFragment) {

    private val mLs = mutableListOf<Fragment>()

    /**
     * Each old fragment is removed from the host's child manager with commitNow, so it is gone
     * before the new list is published.
     */
    private fun removeAllFragments() {
        if (mLs.isEmpty()) return
        for (fragment in mLs.toList()) {
            mLs.remove(fragment)
            removeFragmentInternal(fragment)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(fragment : Fragment) {
        val transaction = hostFragment.childFragmentManager.beginTransaction()
        transaction.remove(fragment);
        transaction.commitNow()
    }

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    override fun createFragment(position: Int): Fragment {
        return mLs[position]
    }

    override fun getItemCount(): Int {
        return mLs.size
    }

    /**
     * Ids follow the fragment instances, so a replaced list gets its own new pages.
     */
    override fun getItemId(position: Int): Long {
        return mLs[position].hashCode().toLong()
    }

    /**
     * Must agree with getItemId, since both use the instance hash code.
     */
    override fun containsItem(itemId: Long): Boolean {
        return mLs.any { it.hashCode().toLong() == itemId }
    }
}
