/*
 * Turns page swipes into a cube-like rotation about the Y axis.
 */
package com.jalmevel.game.direct.handout.sub_page

import android.view.View

import androidx.viewpager2.widget.ViewPager2

class ViewPagerTransformer : ViewPager2.PageTransformer {

    private val mMaxRotation = 90f

    override fun transformPage(page: View, position: Float) {
        // Left pages hinge on their right edge and right pages on their left, so at position -0.5
        // a page is turned -45 degrees; pages past 1 keep their last transform.
        if (position <= 0) {
            page.pivotX = page.measuredWidth * 1.0f
            page.pivotY = page.measuredHeight * 0.5f
            page.rotationY = mMaxRotation * position;
        } else if (position <= 1) {
            page.pivotX = 0f
            page.pivotY = page.measuredHeight * 0.5f
            page.rotationY = mMaxRotation * position;
        }
    }
}
