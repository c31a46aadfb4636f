/*
 * Builds a password form panel with an account label and up to three password inputs, and hands
 * their text to the caller. The account text and reset flag are only stored by their setters and
 * are applied when initView binds the views, so set them before that point for them to take
 * effect.
 */
package com.jalmevel.game.direct.handout.sub_page.profile.password_setting.view_panel

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView

import com.jalmevel.game.R
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.possess.NeoPanel

class PasswordSettingViewPanel(
    context: Context,
    mParentView: ViewGroup
) : NeoPanel(context, mParentView) {
    private var mAccount: TextView? = null
    private var mPrimaryPw: EditTextWithDelete? = null
    private var mNewPw: EditTextWithDelete? = null
    private var mConfirmPw: EditTextWithDelete? = null

    private var mPrimaryPwFrame: View? = null

    override fun getLayoutId() = R.layout.agent_main_password_setting_view_holder

    /**
     * Each lookup leaves its field null if the id is missing from the content view, and later safe
     * calls on that field then do nothing.
     */
    override fun initView() {
        mAccount = mContentView?.findViewById(R.id.password_setting_account)
        mPrimaryPw = mContentView?.findViewById(R.id.password_setting_primary_pw)
        mNewPw = mContentView?.findViewById(R.id.password_setting_new_pw)
        mConfirmPw = mContentView?.findViewById(R.id.password_setting_confirm_pw)
        mPrimaryPwFrame = mContentView?.findViewById(R.id.password_setting_primary_pw_frame)
        mAccount?.text = mAccountTxt
        // This only hides the frame and nothing here shows it again, so a later call to
        // setOnResetPw(true) does not bring it back.
        if (!isResetPw) {
            mPrimaryPwFrame?.visibility = View.GONE
        }
    }

    /**
     * Keeps the parent's params and forces full width, leaving the height as the parent set it.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        val params = super.layoutParams()
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        return params
    }

    private var mAccountTxt: String = ""
    fun setOnAccountTxt(mAccountTxt: String) {
        this.mAccountTxt = mAccountTxt
    }

    /**
     * Each getter reads the input's current text, and returns an empty string while its field is
     * still null, for example before initView.
     */
    fun getPrimaryPw() = mPrimaryPw?.getTextString() ?: ""
    fun getNewPw() = mNewPw?.getTextString() ?: ""
    fun getConfirmPw() = mConfirmPw?.getTextString() ?: ""


    private var isResetPw = true
    /** When false, the primary password field is hidden. */
    fun setOnResetPw(isResetPw: Boolean) {
        this.isResetPw = isResetPw
    }
}
