/*
 * Hosts the Twitter sign-in run by SevenPlayTwitterManager. onCreate sets the layout and starts
 * authTwitter with this activity as both host and page callback. onActivityResult passes each
 * result on to the manager. close shows an optional message as a toast and then finishes.
 */
package com.jalmevel.game.third_login

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jalmevel.game.R
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.utils.ToastView

class SevenPlayTwitterActivity : AgentActivity(), SevenPlayTwitterManager.AuthTwitterPageCallback {

    companion object {
        fun entry(activity: Activity) {
            activity.startActivity(Intent(activity, SevenPlayTwitterActivity::class.java))
        }
    }

    override fun isBaseOnWidth(): Boolean {
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.agent_chanel_seven_play_twitter_activity)
        SevenPlayTwitterManager.getInstance().authTwitter(this, this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The manager gets the results of screens started from this activity only through this
        // call.
        SevenPlayTwitterManager.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun close(string: String?) {
        // A null message closes the page without a toast.
        string?.also { ToastView.toastInfo(this, it) }
        finish()
    }
}
