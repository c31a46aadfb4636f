/*
 * Login screen that hosts stacked panels in a NeoPanelContainer. On create it starts with the
 * token panel when saved accounts exist and the login type is not auth_login; otherwise it starts
 * with the main auth panel. It fetches the game API config when none is loaded and asks again each
 * time the "GameApi" callback fires, removing that callback on destroy. Back presses pop the top
 * panel while it has a previous one. Destroying the activity also ends the login in
 * Agent.userEvent().
 */
package com.jalmevel.game.direct.gamer_login

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import com.blankj.utilcode.util.ActivityUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.user_account_switch.TokenAuthViewPanel
import com.jalmevel.game.direct.gamer_login.view_panel.AuthViewPanel
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.utils.callback.CallbackManager
import com.jalmevel.game.supers.views.loading_layout.LoadingLayout
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.supers.views.possess.NeoPanelHost
import com.jalmevel.game.supers.views.possess.NeoPanelView
import com.jalmevel.game.tracker.app_goble.KKThreadProxy

class EnterActivity : AgentActivity(), NeoPanelHost, AuthEventProxy {
  private var mLoading: LoadingLayout? = null
  private var mRootContainer: NeoPanelContainer? = null

  private var mUserAgreed: Boolean = true

  private fun requestGameApi() {
    // The fetch runs only while no game API config is loaded, so calls from onCreate and from the
    // callback do nothing once it is set.
    if (Agent.getConfigurator().gameApiUrl == null) {
      KKThreadProxy.getGameApi(this)
    }
  }

  override fun addToParent(host: NeoPanelHost?) {
    super<NeoPanelHost>.addToParent(host)
  }

  override fun addToParent(panelView: NeoPanelView?) {
    super<NeoPanelHost>.addToParent(panelView)
  }

  override fun isAuthLogin(): Boolean {
    return auth_login == Agent.userEvent().mLoginType
  }

  override fun onBackPressedSupport() {
    // When the top panel has a previous view, only that panel is removed; otherwise the default
    // back handling runs.
    val top = mRootContainer?.lastViewHolderContentView
    if (top?.mPreView != null) {
      top.mCurrentProxy?.removeFromParent()
    } else {
      super.onBackPressedSupport()
    }
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.agent_login_frame)
    mRootContainer = findViewById(R.id.mRootContainer)
    mLoading = findViewById(R.id.mLoading)
    mLoading?.showContent()
    requestGameApi()

    // Retries the fetch whenever the "GameApi" callback fires; onDestroy removes this key.
    CallbackManager.getInstance().addCallback("GameApi") {
      requestGameApi()
    }
    AgentSp.getAccountList().let {
      // Saved accounts plus a login type other than auth_login select the token panel; all other
      // cases get the main auth panel.
      if (it.isNotEmpty() && !isAuthLogin()) {
        // token
        mRootContainer?.let {
          // If mRootContainer is null, the let chain yields null, so no panel is built or added.
          TokenAuthViewPanel(this, it)
        }?.let {
          mRootContainer?.addViewHolder(this, it)
        }
        return
      } else {
        // main
        mRootContainer?.let {
          AuthViewPanel(this, it)
        }?.let {
          mRootContainer?.addViewHolder(this, it)
        }
      }
    }

    // Tapping the outer zone closes the activity.
    findViewById<View>(R.id.mZone).setOnClickListener {
      this.finish()
    }
  }

  override fun onDestroy() {
    super.onDestroy()
    CallbackManager.getInstance().removeCallback("GameApi")
    Agent.userEvent().endLogin()
  }

  override fun onEnterAnimationComplete() {
    super.onEnterAnimationComplete()
    // Applies the dim background to the outer zone only after the enter animation has finished.
    findViewById<View>(R.id.mZone).setBackgroundResource(R.color.agent_black_06)
  }

  override fun onReViews() {
    super<NeoPanelHost>.onReViews()
  }

  override fun onStateChanged(owner: LifecycleOwner, event: Lifecycle.Event) {
    super<NeoPanelHost>.onStateChanged(owner, event)
  }

  override fun removeAllFromParent() {
    // Closing all panels finishes this activity as a whole, with the animation flag set, instead
    // of removing the panels one by one.
    ActivityUtils.finishActivity(EnterActivity::class.java, true)
  }

  override fun removeFromParent() {
    super<NeoPanelHost>.removeFromParent()
  }


  /**
   * mUserAgreed defaults to true until this is called.
   */
  override fun setUserAgreed(agreed: Boolean) {
    mUserAgreed = agreed
  }

  override fun userAgreed(): Boolean {
    return mUserAgreed
  }

  companion object {
    const val TAG: String = "EnterActivity"

    const val auth_login = "auth_login"
    const val switch_account = "switch_account"
    const val out_token = "out_token"
    fun entry(context: Context) {
      // An Activity context starts the screen plainly; any other Context needs
      // FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from outside an
      // activity.
      if (context is Activity) {
        val intent = Intent(context, EnterActivity::class.java)
        ActivityUtils.startActivity(context, intent)
      } else {
        val intent = Intent(context, EnterActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        context.startActivity(intent)
      }
    }

    fun outTokenEntry(context: Context) {
      val intent = Intent(context, EnterActivity::class.java)
      // Tags the launch with the "type" extra set to out_token; unlike entry(), this method sets
      // no NEW_TASK flag.
      intent.putExtra("type", out_token)
      context.startActivity(intent)
    }
  }
}
