/*
 * Lays a loading overlay over this frame's children while a request runs. showLoading raises a
 * flag, starts a countdown and shows the overlay, and showContent clears, cancels and hides. If
 * showContent never comes, the countdown's onFinish hides the overlay by itself.
 */
package com.jalmevel.game.utils

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.jalmevel.game.R
import com.jalmevel.game.supers.utils.ToastView
import com.jalmevel.game.supers.utils.goneAlphaAnimation
import com.jalmevel.game.supers.utils.tr
import com.jalmevel.game.supers.utils.visibleAlphaAnimation

class HttpRequestFrame @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var mLoading: View? = null
    private var mPanel: View? = null

    private var isHttpsRequest = false

    private fun checkHttpsRequest() {
        if (isHttpsRequest) {
            mLoading.visibleAlphaAnimation()
            mPanel?.visibility = View.VISIBLE
        } else {
            mLoading.goneAlphaAnimation()
            mPanel?.visibility = View.GONE
        }
    }

    private var countDownTimer: CountDownTimer? = null
    /**
     * Remaining timeout in milliseconds. onTick stores what is left, so a timer cancelled with 9 s
     * left makes the next showLoading wait about 9 s, not 15.
     */
    private var mHttpsLeftTime = 15 * 1000L//第一次15秒
    private fun startTimer() {
        // Calling showLoading while a countdown runs keeps the old countdown rather than
        // restarting it.
        if (countDownTimer != null) return
        countDownTimer = object : CountDownTimer(mHttpsLeftTime, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                mHttpsLeftTime = millisUntilFinished
            }

            override fun onFinish() {
                countDownTimer = null
                isHttpsRequest = false
                checkHttpsRequest()
            }
        }
        countDownTimer?.start()
    }

    fun endTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    /**
     * Cancels the countdown so onFinish does not run on a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        endTimer()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        mLoading = findViewById<View>(R.id.HttpRequestFrameLoading)
        mPanel = mLoading?.findViewById(R.id.mPanel)
        // A child with this id from the XML layout serves as the overlay, and the default layout
        // below is inflated only when none exists.
        if (mLoading != null) {
            mLoading?.visibility = View.GONE
            mPanel?.setOnClickListener {
                ToastView.toastInfo(context, tr(R.string.agent_on_request_waiting))
            }
            return
        }
        this.mLoading =
            View.inflate(context, R.layout.agent_http_request_frame_loading, null)
        mPanel = mLoading?.findViewById(R.id.mPanel)
        // Added last and at full size, so it sits above the other children, and taps on its panel
        // show a wait toast instead of reaching the content.
        addView(mLoading, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        mLoading?.visibility = View.GONE
        mPanel?.setOnClickListener {
            ToastView.toastInfo(context, tr(R.string.agent_on_request_waiting))
        }
    }

    fun showContent() {
        isHttpsRequest = false
        endTimer()
        checkHttpsRequest()
    }

    fun showLoading() {
        isHttpsRequest = true
        startTimer()
        checkHttpsRequest()
    }

    fun isHttpsRequest(): Boolean {
        return isHttpsRequest
    }

    companion object {
        private const val TAG = "HttpRequestFrame"
    }

}
