/*
 * Drives third-party sign-in from the login panel's provider icons, answering each provider's
 * screen or callback inside Robolectric. It checks the resulting login on the agent and the
 * third-party id stored on the server account. setUp signs out, installs an exit listener that
 * records into exits, opens EnterActivity through onLogin, and clears the starts made during
 * setup. A typical test clicks an icon, returns a result to the activity that was launched, then
 * calls loggedInWith. Some tests also log out and check that the provider's session is cleared,
 * and one checks the logout a refused token causes.
 */
package com.jalmevel.game.login

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.credentials.CredentialManager
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.GetCredentialResponse
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.gamer_login.motive.GamerLoginExitMotive
import com.jalmevel.game.direct.gamer_login.motive.GamerLoginProxy
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.utils.other_enter.ThirdLoginInfo
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.game.third_login.FaceBookLogInDelegateActivity
import com.jalmevel.game.third_login.GoogleSdkV2Manager
import com.jalmevel.game.third_login.SevenPlayTwitterActivity
import com.jalmevel.game.third_login.tiktok.TiktokCallbackActivity
import com.jalmevel.game.utils.doPost
import com.jalmevel.stub.Json
import com.jalmevel.stub.PlatformServer
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import com.linecorp.linesdk.auth.LineLoginApi
import com.twitter.sdk.android.core.TwitterCore
import com.twitter.sdk.android.core.identity.OAuthActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.time.Duration
import org.robolectric.android.controller.ActivityController

/** Third-party sign-in through the login panel's icons, logout from the stored provider, and a refused token. */
@RunWith(RobolectricTestRunner::class)
class ThirdLoginTest {
    /**
     * Receives one "exit" per onLoginExit call; tests assert which logout paths report it and
     * which do not.
     */
    private val exits = mutableListOf<String>()
    private lateinit var game: Activity
    /**
     * Kept as a controller so refusedTokenLogsOutAndReopensLogin can pause, stop and destroy the
     * first login screen.
     */
    private lateinit var screen: ActivityController<EnterActivity>
    private val ea get() = screen.get()

    @Before
    fun setUp() {
        platformServer()
        // Signed out before the game resumes (see LoginTest.setUp).
        AgentSp.exitLogin()
        AgentSp.setAccounts(emptyList())
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Resets the guard in onLogin that drops an opening following closely on an earlier one,
        // so every test's opening goes through.
        GamerLoginProxy::class.java.getDeclaredField("lastTime").apply { isAccessible = true }
            .setLong(Agent.userEvent(), 0L)
        Agent.userEvent().userLoginExit = object : GamerLoginExitMotive {
            override fun onLoginExit() {
                exits += "exit"
            }
        }
        // No login listener is passed; the login is checked through Agent.userEvent() and the
        // server store instead.
        Agent.userEvent().onLogin(game, null)
        screen = Robolectric.buildActivity(EnterActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        // Clears what the screen started while being set up, so later nextStartedActivity calls
        // return only what the icon taps start.
        shadowOf(ea).clearNextStartedActivities()
    }

    private fun click(id: Int) =
        ea.findViewById<NeoPanelContainer>(R.id.mRootContainer).lastViewHolderContentView!!.findViewById<View>(id).performClick()

    /**
     * Waits until the agent has a user, checks its login type, looks the account up on the server
     * by uid, and checks that the provider id is stored under the type as its key.
     */
    private fun loggedInWith(type: String, openId: String) {
        idleUntil("$type login") { !Agent.userEvent().isLogOut() }
        assertEquals(type, Agent.userEvent().loginUserInfo()?.mLogInType)
        val account = PlatformServer.ACCOUNTS.byUid(Agent.userEvent().loginUserInfo()?.userid)!!
        assertEquals(openId, account.third[type])
        idleUntil("login screen closed") { ea.isFinishing }
    }

    /** The screen a manager launched for a result from the login screen, answered with [code]/[data]. */
    private fun answerLaunched(code: Int, data: (Intent) -> Intent?) {
        // Delivers the result against the same intent, so the request code the manager used is
        // matched.
        val started = shadowOf(ea).nextStartedActivityForResult
        shadowOf(ea).receiveResult(started.intent, code, data(started.intent))
    }

    /** A request still running would close its loading dialog during the next test. */
    @After
    fun requestsDone() = idleUntil("requests done") { ShadowDialog.getShownDialogs().none { it.isShowing } }

    private fun answerGoogle(id: String) {
        // The account carries id, which loggedInWith later expects to find stored as the google
        // openId.
        val account = GoogleSignInAccount.zaa(id, null, "g@example.com", "Gina", null, null, null, 0L, "obf", emptySet<com.google.android.gms.common.api.Scope>())
        answerLaunched(Activity.RESULT_OK) {
            // These are the extras from which the sign-in result is read.
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS)
        }
    }

    @Test
    fun googleSignInThroughPlayServices() {
        click(R.id.google_icon)
        answerGoogle("g-1001")
        loggedInWith("google", "g-1001")
    }

    @Test
    fun googleSignInFromTheGuestPanelKeepsItsType() {
        // The guest page shows the same provider icons, and a Google login made there is still
        // typed "google".
        click(R.id.tv_other_login)
        click(R.id.google_icon)
        answerGoogle("g-1002")
        loggedInWith("google", "g-1002")
    }

    @Test
    fun googleCredentialSignsInWithItsIdToken() {
        // A debug build takes the manifest's Google client id, so sign-in goes through the credential manager.
        Agent.setDebug(true)
        try {
            val credential = GoogleIdTokenCredential.Builder().setId("gina@example.com").setIdToken("header.claims.signature").build()
            // The credential manager answers at once with the Google ID token credential.
            val manager = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(CredentialManager::class.java)) { _, m, args ->
                @Suppress("UNCHECKED_CAST")
                if (m.name == "getCredentialAsync") (args!![4] as CredentialManagerCallback<GetCredentialResponse, *>).onResult(GetCredentialResponse(credential))
                null
            }
            // Swaps the singleton's credentialManager by reflection so the sign-in reaches the
            // proxy.
            GoogleSdkV2Manager::class.java.getDeclaredField("credentialManager").apply { isAccessible = true }.set(GoogleSdkV2Manager.getInstance(), manager)
            click(R.id.google_icon)
            // On this path the openId stored is the credential's ID token.
            loggedInWith("google_v2", credential.idToken)
        } finally {
            // Debug is switched back off even when an assertion fails, so later tests take the
            // Play Services path.
            Agent.setDebug(false)
        }
    }

    @Test
    fun facebookCancelAndDelegateResult() {
        click(R.id.facebook_icon)
        val toDelegate = shadowOf(ea).nextStartedActivityForResult
        // The icon starts the delegate for a result; the test runs the delegate itself.
        val delegate = Robolectric.buildActivity(FaceBookLogInDelegateActivity::class.java, toDelegate.intent).setup().get()
        // The library opened its login screen; its cancel comes back through LoginManager's callback.
        val fb = shadowOf(delegate).nextStartedActivityForResult
        assertEquals("com.facebook.FacebookActivity", fb.intent.component?.className)
        // The cancel result has to name the same LoginClient.Request the library put in its launch
        // intent.
        val request = fb.intent.getBundleExtra(LoginFragment.REQUEST_KEY)!!
            .getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)
        shadowOf(delegate).receiveResult(fb.intent, Activity.RESULT_CANCELED,
            Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.createCancelResult(request, "cancelled")))
        // A cancel finishes the delegate and leaves the player logged out.
        assertTrue(delegate.isFinishing)
        assertTrue(Agent.userEvent().isLogOut())
        // A delegate that got the account hands it to the panel, which signs in with it.
        shadowOf(ea).receiveResult(toDelegate.intent, Activity.RESULT_OK,
            Intent().putExtra(FaceBookLogInDelegateActivity.paramResKey, ThirdLoginInfo("facebook", "fb-7", "", "Fay")))
        loggedInWith("facebook", "fb-7")
    }

    @Test
    fun lineSignInAndSignOut() {
        click(R.id.line_icon)
        // A cancelled result with no data leaves the player logged out.
        answerLaunched(Activity.RESULT_CANCELED) { null }
        assertTrue(Agent.userEvent().isLogOut())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) // the icon ignores a second tap within a second
        click(R.id.line_icon)
        val started = shadowOf(ea).nextStartedActivityForResult
        // Runs LINE's own authentication screen and hands its result code and intent back to the
        // login screen.
        val page = Robolectric.buildActivity(LineAuthenticationActivity::class.java, started.intent).setup().get()
        shadowOf(ea).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // The user id LINE's session stores is the openId the server must hold.
        val userId = LineLoginApi.session(ea).getString(LineLoginApi.KEY_USER_ID, null)!!
        loggedInWith("line", userId)
        Agent.userEvent().onExitLogin(game)
        idleUntil("LINE session cleared") { LineLoginApi.session(ea).getString(LineLoginApi.KEY_USER_ID, null) == null }
        assertTrue(Agent.userEvent().isLogOut())
        // onExitLogin clears the LINE session without calling the exit listener.
        assertTrue(exits.isEmpty())
    }

    @Test
    fun twitterSignInAndSignOut() {
        click(R.id.twitter_icon)
        // The icon starts SevenPlayTwitterActivity directly, and that activity in turn starts
        // OAuthActivity for a result.
        val twitter = Robolectric.buildActivity(SevenPlayTwitterActivity::class.java, shadowOf(ea).nextStartedActivity).setup().get()
        val oauth = shadowOf(twitter).nextStartedActivityForResult
        val page = Robolectric.buildActivity(OAuthActivity::class.java, oauth.intent).setup().get()
        shadowOf(twitter).receiveResult(oauth.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        // The Twitter activity finishes once the OAuth result is handled.
        assertTrue(twitter.isFinishing)
        val session = TwitterCore.getInstance().sessionManager.activeSession!!
        loggedInWith("twitter", session.userId.toString())
        // userClear removes the Twitter session and calls the exit listener exactly once.
        Agent.userEvent().userClear(game)
        assertNull(TwitterCore.getInstance().sessionManager.activeSession)
        assertEquals(listOf("exit"), exits)
    }

    @Test
    fun tiktokSignInAndRevoke() {
        click(R.id.tiktok_icon)
        val redirect = shadowOf(ea).nextStartedActivity
        // The authorization request must target the app's redirect URI; only the part before the
        // query string is compared.
        assertEquals(ea.getString(R.string.agent_tiktok_redirect_uri), redirect.data.toString().substringBefore('?'))
        val callback = Robolectric.buildActivity(TiktokCallbackActivity::class.java, redirect).setup().get()
        // The callback activity finishes once the code-for-token exchange is done.
        idleUntil("token exchange") { callback.isFinishing }
        // The only value in TiktokOpenApi.TOKENS is what the server must hold as the TikTok
        // openId.
        loggedInWith("TikTok", com.jalmevel.stub.TiktokOpenApi.TOKENS.values.single())
        Agent.userEvent().onExitLogin(game)
        // Logging out revokes the token, which empties TOKENS.
        idleUntil("token revoked") { com.jalmevel.stub.TiktokOpenApi.TOKENS.isEmpty() }
    }

    @Test
    fun refusedTokenLogsOutAndReopensLogin() {
        // Destroys the first login screen so the one reopened later is a new activity started from
        // game.
        screen.pause().stop().destroy()
        val a = PlatformServer.ACCOUNTS.create("kim", "p")
        val json = Json.write(Json.obj("token", PlatformServer.aes(true, a.token,
            PlatformServer.md5(PlatformServer.GAME_ID + DeviceUtils.getUniqueDeviceId()).reversed(),
            PlatformServer.md5(PlatformServer.GAME_KEY).reversed().substring(10, 26)), "uid", a.uid, "mLogInType", "Account"))
        AgentSp.saveLogInUser(GsonUtils.fromJson(json, AuthUser::class.java))
        // Changes the server's token, so the token saved above is now refused.
        a.token = PlatformServer.Accounts.newToken()
        // Any request works here; the empty callback shows that only the refusal's side effects
        // matter.
        doPost("/kkidentifier").forRequestString { }
        idleUntil("logged out") { Agent.userEvent().isLogOut() }
        assertEquals(listOf("exit"), exits)
        // peek leaves the intent in the queue, so the following line can still take it.
        idleUntil("login reopened") { shadowOf(game).peekNextStartedActivity() != null }
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }
}
