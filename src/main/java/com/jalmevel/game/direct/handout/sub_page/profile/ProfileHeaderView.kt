/*
 * Displays a user profile header: it inflates its layout, fills the avatar, background, notice
 * icon, balance, nickname and id from a UserProfileBean, and puts an unread-count badge on the
 * notice frame. The host sets mIntoSysMsg to react to notice clicks. The account-switch button
 * clears the user session and finishes the host activity. upData may be called again and again;
 * each call hides the previous badge before it may create a new one.
 */
package com.jalmevel.game.direct.handout.sub_page.profile

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ActivityUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.supers.utils.StyledSpannableString
import com.jalmevel.game.supers.utils.netUrl
import com.jalmevel.game.supers.views.badge_view.Badge
import com.jalmevel.game.supers.views.badge_view.QBadgeView

class ProfileHeaderView  : FrameLayout{

private val mUserAvatar: ImageView

private val mInfoWage: TextView

private val mInfoUserName: TextView

private val mInfoUserAccount: TextView

private val mNotify: ImageView

private val mProfileBag: ImageView

private val mAccountSwitch: TextView


constructor(context: Context) :this(context, null){

}
constructor(context: Context, attrs: AttributeSet?) :this(context, attrs, 0){

}
constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
    // Inflation must come first because every view field below is looked up in the inflated
    // layout.
    FrameLayout.inflate(context, R.layout.agent_profile_header_view, this)

    mUserAvatar = findViewById(R.id.mUserAvatar)

    mInfoWage = findViewById(R.id.mInfoWage)

    mInfoUserName = findViewById(R.id.mInfoUserName)

    mInfoUserAccount = findViewById(R.id.mInfoUserAccount)

    mNotify = findViewById(R.id.mNotify)

    mProfileBag = findViewById(R.id.mProfileBag)

    mAccountSwitch = findViewById(R.id.mAccountSwitch)

    // The click only forwards to mIntoSysMsg; while it is null, the tap does nothing.
    mNotify.setOnClickListener {
        mIntoSysMsg?.invoke()
    }

    mAccountSwitch.setOnClickListener {
        switchAccount()
    }
}

// Clears the user session, closes the host activity and notifies the exit listener.
private fun switchAccount() {
    // The view must be created with an Activity context; otherwise this cast, and the one below
    // it, throw.
    Agent.userEvent().userClear(context as Activity, false)
    ActivityUtils.finishActivity(context as Activity)
    Agent.userEvent().userLoginExit?.onLoginExit()
}

private var mProfileBean: UserProfileBean? = null

private var mBadge: Badge? = null

/**
 * This is the host-supplied handler for notice-icon taps and is read at click time, so it can be
 * set after construction.
 */
var mIntoSysMsg: (() -> Unit)? = null

fun upData(response: UserProfileBean?) {
    mProfileBean = response
    mUserAvatar.netUrl(response?.userAvatarImages ?: "")
    mProfileBag.netUrl(mProfileBean?.backgroundImages ?: "")
    mNotify.netUrl(mProfileBean?.systemMessageImages ?: "")
    // Hiding the earlier badge keeps repeated updates from stacking badges on the notice frame.
    mBadge?.hide(false)
    // A null bean or a count of 0 leaves no badge; for example, messageNum 3 binds a new badge
    // showing 3.
    if ((response?.messageNum ?: 0) > 0) {
        mBadge = QBadgeView(context).setBadgeNumber(response?.messageNum ?: 0).setBadgeTextSize(10f, true).setGravityOffset(14f, 0.0f, true).setBadgePadding(4f, true).setBadgeGravity(Gravity.START or Gravity.TOP).setBadgeBackgroundColor(ContextCompat.getColor(Agent.getContext(), R.color.agent_cs_FF0000)).bindTarget(findViewById(R.id.mNotifyFrame))
    }

    // The amount defaults to "0.00", so a null bean yields "0.00\t"; otherwise it gives text like
    // "12.50\tUSD", with the amount passed to first(...).bold().
    val money = mProfileBean?.money ?: "0.00"
    val text = "$money\t" + (mProfileBean?.currency ?: "")
    mInfoWage.text = StyledSpannableString(context, text).first(money).bold()
    mInfoUserName.text = mProfileBean?.nick ?: ""
    mInfoUserAccount.text = mProfileBean?.uid ?: ""
}


}
