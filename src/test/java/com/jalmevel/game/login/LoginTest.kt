/*
 * Drives the login screen end to end under Robolectric. Each test opens EnterActivity through
 * Agent.userEvent().onLogin from a bare host Activity, fills in the panel on top of its
 * NeoPanelContainer, and checks both the login listener's JSON and the PlatformServer account
 * store. setUp signs out and empties the saved accounts before every test, and requestsDone waits
 * for loading dialogs to close afterwards. The helpers find views on the top panel, read toasts
 * and popups, fetch SMS codes from the server, and plant saved accounts the way a login reply
 * would. loggedInAs is the shared final check.
 */
package com.jalmevel.game.login

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ListView
import android.widget.TextView
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.gamer_login.motive.GamerLoginMotiveListener
import com.jalmevel.game.direct.gamer_login.motive.GamerLoginProxy
import com.jalmevel.game.direct.views.LogoView
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.stub.Json
import com.jalmevel.stub.PlatformServer
import com.lxj.xpopup.core.BasePopupView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.URL

/** The login screen's jobs, through EnterActivity as Agent.userEvent().onLogin opens it. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {
    /**
     * Holds each JSON string the login listener received, in order. Tests expect it to be empty
     * when nobody logged in, and loggedInAs expects exactly one entry.
     */
    private val heard = mutableListOf<String>()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        platformServer()
        // Signed out before the game resumes: a resume with an earlier test's user would send its
        // stale token, and the 400 reply would log out this test's player.
        AgentSp.exitLogin()
        // With no saved accounts, the screen opens on the account form that most tests find
        // directly on top. Tests that need saved accounts add them afterwards with saveAccount.
        AgentSp.setAccounts(emptyList())
        // A plain Activity plays the game calling onLogin. The intents it starts are where
        // openLogin finds the login screen.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /**
     * Resets the repeat guard by reflection and calls onLogin with a listener that records into
     * heard. It then takes the intent the host started, checks that it targets EnterActivity, and
     * runs that activity through setup so its first panel is shown.
     */
    private fun openLogin(): EnterActivity {
        // onLogin drops a second opening within 3 s; each opening is afresh.
        GamerLoginProxy::class.java.getDeclaredField("lastTime").apply { isAccessible = true }
            .setLong(Agent.userEvent(), 0L)
        Agent.userEvent().onLogin(game, object : GamerLoginMotiveListener {
            override fun onLoginSuccess(res: String) {
                heard += res
            }
        })
        // nextStartedActivity removes the intent from the shadow's queue, so a later openLogin in
        // the same test sees only its own opening.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(EnterActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(EnterActivity::class.java, intent).setup().get()
    }

    /**
     * Runs the main looper 15 times with 20 ms pauses, about 300 ms in all, so replies posted from
     * background threads get handled. It is used where a test asserts that nothing happened and so
     * has no condition to wait for.
     */
    private fun settle() = repeat(15) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    /**
     * Returns the content view of the last holder in mRootContainer, which is the page the tests
     * treat as shown. The !! fails the test when no panel is up.
     */
    private fun top(ea: EnterActivity): View = ea.findViewById<NeoPanelContainer>(R.id.mRootContainer).lastViewHolderContentView!!

    /**
     * Fails with a NullPointerException, naming no id, when the view is missing from this subtree.
     */
    private fun <T : View> View.v(id: Int): T = findViewById<T>(id)!!

    private fun View.type(id: Int, text: String) = v<EditTextWithDelete>(id).setText(text)

    /**
     * Searches depth-first: it returns v when v is a LogoView, otherwise the first hit among the
     * children in order, and null for any leaf that is not a LogoView.
     */
    private fun logo(v: View): LogoView? =
        v as? LogoView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { logo(g.getChildAt(it)) } }

    /**
     * Gives null when no toast was shown or when the toast's view is not a TextView.
     */
    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    /**
     * Looks among the children of the activity's content frame and returns the last BasePopupView,
     * which is the most recently added one, or null if there is none.
     */
    private fun popup(a: Activity): BasePopupView? {
        val root = a.findViewById<ViewGroup>(android.R.id.content)
        return (0 until root.childCount).map { root.getChildAt(it) }.lastOrNull { it is BasePopupView } as BasePopupView?
    }

    private fun sentCode(phone: String): String =
        JSONObject(URL("http://127.0.0.1:${PlatformServer.PORT}/kksmscode?user=$phone").readText()).getJSONObject("data").getString("code")

    /**
     * Waits for the listener, then checks the reply's uid and mLogInType, the agent's current
     * user, and finally that the login screen is finishing.
     */
    private fun loggedInAs(ea: EnterActivity, uid: String, type: String) {
        idleUntil("login callback") { heard.isNotEmpty() }
        // single() also fails when the listener fired twice, so a duplicate login callback is
        // caught here.
        val user = JSONObject(heard.single())
        assertEquals(uid, user.getString("uid"))
        assertEquals(type, user.getString("mLogInType"))
        assertEquals(uid, Agent.userEvent().loginUserInfo()?.userid)
        idleUntil("login screen closed") { ea.isFinishing }
    }

    /** A saved account as a login reply hands it over (token encrypted for this device). */
    private fun saveAccount(a: PlatformServer.Account, type: String) {
        // Encrypts the account's server token with PlatformServer.aes. The first material is the
        // reversed md5 of GAME_ID joined to this device's unique id. The second is the 16
        // characters at indices 10 to 25 of the reversed md5 of GAME_KEY.
        val m = Json.obj("token", PlatformServer.aes(true, a.token,
            PlatformServer.md5(PlatformServer.GAME_ID + com.blankj.utilcode.util.DeviceUtils.getUniqueDeviceId()).reversed(),
            PlatformServer.md5(PlatformServer.GAME_KEY).reversed().substring(10, 26)), "uid", a.uid, "nick", a.nick,
            "mLogInType", type)
        // Round-trips through JSON into AuthUser so the saved record is built the same way a
        // parsed login reply would be.
        AgentSp.saveLogInUser(GsonUtils.fromJson(Json.write(m), AuthUser::class.java))
        Thread.sleep(5)
    }

    /** A request still running would close its loading dialog during the next test. */
    @After
    fun requestsDone() = idleUntil("requests done") { ShadowDialog.getShownDialogs().none { it.isShowing } }

    @Test
    fun accountLoginWithItsChecks() {
        // The account exists only in the server's store; the client learns of it only through the
        // login request.
        val a = PlatformServer.ACCOUNTS.create("alice", "secret1")
        val ea = openLogin()
        // The platform logo of the /kkdeploy config shows on the login screen.
        idleUntil("logo") { logo(ea.window.decorView)?.visibility == View.VISIBLE }
        val form = top(ea).v<View>(R.id.mAccountLayout)
        val login = form.v<TextView>(R.id.btn_login)
        // Empty password: the button is not ready and a click sends nothing.
        form.type(R.id.ext_account, "alice")
        assertFalse(login.isSelected)
        login.performClick()
        settle()
        assertTrue(heard.isEmpty())
        // Agreement unticked.
        form.type(R.id.ext_pass, "wrong")
        // Once both fields hold text, the button is ready even though the password is wrong. Only
        // the server decides whether the password is correct.
        assertTrue(login.isSelected)
        top(ea).v<CheckBox>(R.id.checkbox).isChecked = false
        login.performClick()
        // The toast is checked without waiting, so the agreement check runs on the click itself,
        // before any request is sent.
        assertEquals(ea.getString(R.string.agent_tip), toast())
        top(ea).v<CheckBox>(R.id.checkbox).isChecked = true
        // Wrong password.
        login.performClick()
        // "Wrong password" is the server's message, shown once its reply arrives on the main
        // thread, hence the wait.
        idleUntil("wrong password toast") { toast() == "Wrong password" }
        assertTrue(heard.isEmpty())
        form.type(R.id.ext_pass, "secret1")
        login.performClick()
        loggedInAs(ea, a.uid, "Account")
        assertFalse(Agent.userEvent().isLogOut())
    }

    @Test
    fun registerLogsTheNewAccountIn() {
        // A name already in the store, so the first matching registration is refused by the
        // server.
        PlatformServer.ACCOUNTS.create("taken", "x")
        val ea = openLogin()
        top(ea).v<View>(R.id.mAccountLayout).v<View>(R.id.ll_register).performClick()
        val page = top(ea)
        page.type(R.id.mAccountTv, "taken")
        page.type(R.id.ext_pass, "pw")
        page.type(R.id.cs_confirm_pass, "pw2")
        page.v<View>(R.id.cs_login).performClick()
        // Checked at once: the password mismatch is caught on the page and no request is made.
        assertEquals(ea.getString(R.string.agent_str_password_unequal_hint), toast())
        page.type(R.id.cs_confirm_pass, "pw")
        page.v<View>(R.id.cs_login).performClick()
        idleUntil("taken name refused") { toast() == "The account name is taken" }
        page.type(R.id.mAccountTv, "newbie")
        page.v<View>(R.id.cs_login).performClick()
        idleUntil("account created") { PlatformServer.ACCOUNTS.byUser("newbie") != null }
        loggedInAs(ea, PlatformServer.ACCOUNTS.byUser("newbie")!!.uid, "Account")
        // The reply from a registration carries isreg as 1.
        assertEquals(1, JSONObject(heard.single()).getInt("isreg"))
    }

    @Test
    fun smsLoginRegistersThePhone() {
        val ea = openLogin()
        top(ea).v<View>(R.id.btn_mobile_login_btn).performClick()
        val form = top(ea).v<View>(R.id.mMobileLayout)
        form.type(R.id.mobileTv, "912345678")
        form.v<View>(R.id.btn_mobile_reg_code).performClick()
        // The code button stops being clickable once a code has been sent, while its countdown
        // runs.
        idleUntil("countdown") { !form.v<View>(R.id.btn_mobile_reg_code).isClickable }
        val code = sentCode("912345678")
        // Types a code that is sure to differ from the one sent: "000000", or "111111" when the
        // real code happens to be "000000".
        form.type(R.id.edt_mobile_reg_et, "000000".takeIf { it != code } ?: "111111")
        form.v<View>(R.id.txt_mobile_verify_next).performClick()
        idleUntil("wrong code refused") { toast() == "Wrong verification code" }
        // The code is still good after a wrong try.
        form.type(R.id.edt_mobile_reg_et, code)
        form.v<View>(R.id.txt_mobile_verify_next).performClick()
        idleUntil("account created") { PlatformServer.ACCOUNTS.byMobile("912345678") != null }
        loggedInAs(ea, PlatformServer.ACCOUNTS.byMobile("912345678")!!.uid, "Mobile")
    }

    @Test
    fun countryPickerChangesTheDialCode() {
        val ea = openLogin()
        top(ea).v<View>(R.id.btn_mobile_login_btn).performClick()
        val form = top(ea).v<View>(R.id.mMobileLayout)
        // The mobile form starts with +84 as its dial code.
        assertEquals("+84", form.v<TextView>(R.id.tvCountryCode).text.toString())
        form.v<View>(R.id.mCountryCode).performClick()
        val list = popup(ea)!!.v<ListView>(R.id.mCountryList)
        // Picks the first list item whose string ends with "+81"; the list's items are plain
        // strings.
        val jp = (0 until list.count).first { (list.getItemAtPosition(it) as String).endsWith("+81") }
        list.performItemClick(null, jp, 0)
        assertEquals("+81", form.v<TextView>(R.id.tvCountryCode).text.toString())
        form.type(R.id.mobileTv, "9012345678")
        form.v<View>(R.id.btn_mobile_reg_code).performClick()
        idleUntil("code sent") { !form.v<View>(R.id.btn_mobile_reg_code).isClickable }
    }

    @Test
    fun resetPasswordThroughSmsCode() {
        val a = PlatformServer.ACCOUNTS.create("bob", "old")
        // Binds a phone to the account so the SMS reset can find the account by that number.
        a.mobile = "987654321"
        val ea = openLogin()
        top(ea).v<View>(R.id.mAccountLayout).v<View>(R.id.ll_forget).performClick()
        val page = top(ea)
        page.type(R.id.mobileTv, "987654321")
        page.v<View>(R.id.cs_auth_code_btn).performClick()
        idleUntil("code sent") { !page.v<View>(R.id.cs_auth_code_btn).isClickable }
        page.type(R.id.cs_auth_code, sentCode("987654321"))
        page.type(R.id.ext_pass, "new-pass")
        page.v<View>(R.id.cs_login).performClick()
        idleUntil("reset toast") { toast() == ea.getString(R.string.agent_str_reset_password_success_hint) }
        // a.pass is the server's record, so this proves the new password reached the server.
        assertEquals("new-pass", a.pass)
        // A reset only shows its toast; it neither logs anyone in nor closes the screen.
        assertFalse(ea.isFinishing)
    }

    @Test
    fun guestLogin() {
        val ea = openLogin()
        // The tourist hint text comes from the config's gameBackground, so the test waits for the
        // config before opening the guest page.
        idleUntil("config") { Agent.getConfigurator().gameBackground != null }
        top(ea).v<View>(R.id.tv_other_login).performClick()
        val page = top(ea)
        assertEquals(Agent.getConfigurator().gameBackground?.getTouristContent(), page.v<TextView>(R.id.tv_tourist_hint).text.toString())
        page.v<View>(R.id.btn_dialog_s).performClick()
        idleUntil("guest account") { PlatformServer.ACCOUNTS.all().isNotEmpty() }
        // The guest button makes the server create exactly one account, and its login type is
        // reported as "Account".
        loggedInAs(ea, PlatformServer.ACCOUNTS.all().single().uid, "Account")
    }

    @Test
    fun savedAccountsAgreementDeleteAndReLogin() {
        val old = PlatformServer.ACCOUNTS.create("old", "p")
        val mid = PlatformServer.ACCOUNTS.create("mid", "p")
        val last = PlatformServer.ACCOUNTS.create("last", "p")
        val newest = PlatformServer.ACCOUNTS.create("newest", "p")
        // Saved from oldest to newest, each with its own login type; the type saved for "mid" is
        // the one its later login reports.
        saveAccount(old, "line")
        saveAccount(mid, "twitter")
        saveAccount(last, "Account")
        saveAccount(newest, "Account")
        // Ends the current login but keeps the saved list, which the screen then offers.
        AgentSp.exitLogin()
        // Marks a first launch, which makes the agreement dialog come before any login.
        Agent.getConfigurator().firstLaunched(true)
        val ea = openLogin()
        val page = top(ea)
        assertEquals("newest", page.v<TextView>(R.id.tv_username).text.toString())
        // Each call taps the user name again, which opens a fresh popup, and returns that popup's
        // list.
        fun list() = page.v<View>(R.id.tv_username).performClick().let { popup(ea)!!.v<ListView>(R.id.mListView) }
        // Builds row i from the adapter without attaching it to the list and taps its delete icon.
        fun delete(i: Int) = list().let { it.adapter.getView(i, null, it).v<View>(R.id.img_login_delete).performClick() }
        // The list, newest first: delete the selected "newest"; "last" becomes the choice.
        delete(0)
        assertEquals("last", page.v<TextView>(R.id.tv_username).text.toString())
        // Pick "mid", then delete "last" above it: "mid" stays the choice.
        list().performItemClick(null, 1, 0)
        delete(0)
        assertEquals("mid", page.v<TextView>(R.id.tv_username).text.toString())
        // First launch: the agreement dialog comes first; declining shows the notice and logs nobody in.
        idleUntil("config") { Agent.getConfigurator().gameApiUrl != null }
        page.v<View>(R.id.btn_login).performClick()
        val dialog = popup(ea)!!
        // btn_nu_agree is the decline button; mSecondLayout is the notice it reveals.
        dialog.v<View>(R.id.btn_nu_agree).performClick()
        assertEquals(View.VISIBLE, dialog.v<View>(R.id.mSecondLayout).visibility)
        assertTrue(heard.isEmpty())
        dialog.v<View>(R.id.btn_agree).performClick()
        loggedInAs(ea, mid.uid, "twitter")
        assertFalse(Agent.getConfigurator().isFirstLaunched())
        // "newest" and "last" were deleted, and "mid" moved ahead of "old" because it logged in
        // most recently.
        assertEquals(listOf("mid", "old"), AgentSp.getAccountList().map { it.user })
    }

    @Test
    fun otherAccountIsSavedBesideTheSavedOne() {
        val alice = PlatformServer.ACCOUNTS.create("alice77", "pw1")
        val bob = PlatformServer.ACCOUNTS.create("bob_2024", "pw2")
        saveAccount(alice, "Account")
        AgentSp.exitLogin()
        // Not a first launch, so no agreement dialog interrupts these logins.
        Agent.getConfigurator().firstLaunched(false)
        var ea = openLogin()
        // From the saved-account page, rl_other_login opens the full account form.
        top(ea).v<View>(R.id.rl_other_login).performClick()
        val form = top(ea).v<View>(R.id.mAccountLayout)
        form.type(R.id.ext_account, "bob_2024")
        form.type(R.id.ext_pass, "pw2")
        form.v<View>(R.id.btn_login).performClick()
        loggedInAs(ea, bob.uid, "Account")
        assertEquals(listOf("bob_2024", "alice77"), AgentSp.getAccountList().map { it.user })
        // Each saved account logs in with its own uid; the older one is second in the list.
        for (a in listOf(alice, bob)) {
            AgentSp.exitLogin()
            // Cleared each round so loggedInAs's single() sees only this round's login.
            heard.clear()
            ea = openLogin()
            top(ea).v<View>(R.id.tv_username).performClick()
            popup(ea)!!.v<ListView>(R.id.mListView).performItemClick(null, 1, 0)
            top(ea).v<View>(R.id.btn_login).performClick()
            loggedInAs(ea, a.uid, "Account")
        }
    }

    @Test
    fun refusedSavedTokenOpensTheFullLogin() {
        val a = PlatformServer.ACCOUNTS.create("stale", "p")
        saveAccount(a, "Account")
        AgentSp.exitLogin()
        // The server's token changes, so the saved one no longer matches and the saved-account
        // login is refused.
        a.token = PlatformServer.Accounts.newToken()
        Agent.getConfigurator().firstLaunched(false)
        val ea = openLogin()
        top(ea).v<View>(R.id.btn_login).performClick()
        // mViewSwitcher appears only once the full login panel is on top.
        idleUntil("full login panel") { top(ea).findViewById<View>(R.id.mViewSwitcher) != null }
        assertTrue(heard.isEmpty())
        // Some toast about the refusal is shown; its text is not checked.
        assertNotNull(toast())
    }
}
