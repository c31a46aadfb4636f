/*
 * Exercises the user centre (HandoutActivity) as Agent's user events open it: gift codes,
 * renaming, password change, role info, cache clearing, account switch, phone and LINE binding,
 * the logged-out service view, token expiry, update prompts and adding pager pages. setUp starts
 * the platform server, clears the saved user and builds a plain AppCompatActivity as the game
 * host; tests that need a session call logIn first. openCentre takes the Intent the host started
 * and builds the centre from it. Most checks walk the decor view tree with all, shown and
 * shownById, because popups and dialogs attach outside the activity's content. waitUntil polls for
 * up to 15 seconds while idling the main looper, and results are checked on server records, the
 * account object and toasts.
 */
package com.jalmevel.game.handout

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.dial_code.CountryCodePanelPop
import com.jalmevel.game.platformServer
import com.linecorp.linesdk.auth.LineAuthenticationActivity
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.gamer_login.motive.GamerLoginExitMotive
import com.jalmevel.game.direct.handout.HandoutActivity
import com.jalmevel.game.direct.handout.sub_page.ViewPagerAdapter
import com.jalmevel.game.direct.handout.sub_page.bag.HandoutPop
import com.jalmevel.game.direct.handout.sub_page.profile.RoleInfoPop
import com.jalmevel.game.direct.handout.sub_page.profile.account_band.AccountBandWithMobileDialog
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.utils.buff.ACache
import com.jalmevel.game.supers.views.EditTextWithDelete
import com.jalmevel.game.supers.views.bottom_bar.BottomBar
import com.jalmevel.game.supers.views.xview.XGridLayout
import com.jalmevel.game.tracker.app_goble.onRefreshToken
import com.lxj.xpopup.impl.ConfirmPopupView
import com.jalmevel.stub.Json
import com.jalmevel.stub.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HandoutTest {

    /**
     * Host activity the SDK opens its screens from; updatePrompt builds a fresh one midway.
     */
    private lateinit var game: AppCompatActivity
    /**
     * Set only by logIn, so tests that read it must log in first.
     */
    private lateinit var account: PlatformServer.Account

    @Before
    fun setUp() {
        platformServer()
        // Clears the stored user so every test starts logged out.
        AgentSp.saveLogInUser(null)
        game = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
    }

    private fun logIn() {
        account = PlatformServer.ACCOUNTS.create("player1", "secret1")
        // Same key and IV scheme as the saved session expects: reversed md5 values, with a
        // 16-character IV taken from characters 10 to 26.
        val key = PlatformServer.md5(PlatformServer.GAME_ID + DeviceUtils.getUniqueDeviceId()).reversed()
        val iv = PlatformServer.md5(PlatformServer.GAME_KEY).reversed().substring(10, 26)
        // The nick is saved as well, so the centre's header can show it at once.
        val fields = mapOf<String, Any>("token" to PlatformServer.aes(true, account.token, key, iv),
            "uid" to account.uid, "nick" to account.nick)
        AgentSp.saveLogInUser(GsonUtils.fromJson(Json.write(fields), AuthUser::class.java))
    }

    /** Announces version 99 at the stand-in's operator path; the SDK's session refresh brings it to the player. */
    private fun announce(force: Int) {
        // readText sends the GET, which records version 99 with the given force flag, the edition
        // and the download address on the server.
        URL("http://127.0.0.1:18080/kkversion?version=99&force=$force&edition=2.0&download=http://127.0.0.1:18080/kkserving.html").readText()
        // The session refresh fetches the new version data into the saved user; the wait below
        // ends when both version and force match.
        onRefreshToken()
        waitUntil("version announced") { AgentSp.getLogInUser()?.let { it.version == 99 && it.force == force } == true }
    }

    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            shadowOf(Looper.getMainLooper()).idle()
            // The timeout message adds the latest toast, which often says why a request failed.
            if (System.currentTimeMillis() > end) fail("timed out: $what (last toast: ${toast()})")
            Thread.sleep(20)
        }
    }

    /** The centre as Agent.userEvent().enterUserCenter (or [enter]) opens it. */
    private fun openCentre(enter: () -> Unit = { Agent.userEvent().enterUserCenter(game) }): HandoutActivity {
        enter()
        // nextStartedActivity consumes the Intent that enter() started from the host; the
        // assertion requires it to target HandoutActivity.
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(HandoutActivity::class.java.name, intent.component?.className)
        val centre = Robolectric.buildActivity(HandoutActivity::class.java, intent).setup().get()
        // Idling lets the centre's first requests and fragment setup run before the caller looks
        // for views.
        shadowOf(Looper.getMainLooper()).idle()
        return centre
    }

    /** Views of [cls] under [root]; only those on screen when [shownOnly]. */
    private fun <T : View> all(root: View, cls: Class<T>, shownOnly: Boolean = false): List<T> {
        val out = mutableListOf<T>()
        // Pre-order walk: the root is tested before its children. With shownOnly the walk still
        // enters hidden groups, but their children then fail isShown as well.
        if (cls.isInstance(root) && (!shownOnly || root.isShown)) out += cls.cast(root)!!
        if (root is ViewGroup) for (i in 0 until root.childCount) out += all(root.getChildAt(i), cls, shownOnly)
        return out
    }

    /**
     * The last match in tree order, which for popups added later to the decor view is the one
     * shown on top.
     */
    private fun <T : View> shown(a: Activity, cls: Class<T>): T? = all(a.window.decorView, cls, true).lastOrNull()

    /**
     * The unchecked cast relies on the caller asking for the type the id's view has.
     */
    private fun <T : View> shownById(a: Activity, id: Int): T? =
        all(a.window.decorView, View::class.java, true).lastOrNull { it.id == id } as T?

    /** The latest toast's text (ToastView shows a custom view). */
    private fun toast(): String? = ShadowToast.getLatestToast()?.view
        ?.let { v -> all(v, TextView::class.java).firstOrNull { it.text.isNotEmpty() }?.text?.toString() }
        ?: ShadowToast.getTextOfLatestToast()?.toString()

    /** Waits until the view [id] is on screen. */
    private fun <T : View> waitFor(a: Activity, id: Int): T {
        // The resource entry name is used only in the timeout message.
        waitUntil("view ${a.resources.getResourceEntryName(id)}") { shownById<View>(a, id) != null }
        return shownById(a, id)!!
    }

    private fun profileRows(centre: Activity): ListView {
        val list = waitFor<ListView>(centre, R.id.mListView)
        // The list is ready once the adapter holds more items than the header rows, that is, at
        // least one profile row.
        waitUntil("profile rows") { (list.adapter?.count ?: 0) > list.headerViewsCount }
        return list
    }

    /** Taps the profile row of the server's function id. */
    private fun tapRow(centre: Activity, id: String) {
        // Position is the header count plus the id's index, e.g. id "8" is at index 5, so with one
        // header it is position 6; an id not in the list gives -1 and lands one position before
        // the first row.
        val order = listOf("1", "2", "3", "4", "5", "8", "9")
        val list = profileRows(centre)
        val pos = list.headerViewsCount + order.indexOf(id)
        // A fresh row view from the adapter is passed, so the tap works whether or not that row is
        // laid out.
        list.performItemClick(list.adapter.getView(pos, null, list), pos, pos.toLong())
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun input(a: Activity, id: Int, text: String) {
        shownById<EditTextWithDelete>(a, id)!!.setText(text)
    }

    @Test
    fun giftCodes_listBannerClaimCopy_andNoSecondClaim() {
        logIn()
        val centre = openCentre()
        // Item 0 of the bottom bar is the gift tab.
        shown(centre, BottomBar::class.java)!!.setCurrentItem(0)
        shadowOf(Looper.getMainLooper()).idle()
        val list = waitFor<RecyclerView>(centre, R.id.mRecyclerView)
        // Rows are ready once a claim button (cs_gb_item_get) is laid out.
        waitUntil("gift rows") { all(list, TextView::class.java).any { it.id == R.id.cs_gb_item_get } }

        // The banner leads to the in-app web page.
        waitUntil("banner") { all(list, View::class.java).any { it.id == R.id.mImage } }
        all(list, View::class.java).first { it.id == R.id.mImage }.performClick()
        val web = shadowOf(centre).nextStartedActivity
        assertEquals(WebViewActivity::class.java.name, web.component?.className)
        // Some extra of the web Intent must point at "/kkgiftnews.html".
        assertTrue(web.extras!!.keySet().any { "${web.extras!!.get(it)}".contains("/kkgiftnews.html") })

        // Claiming opens a HandoutPop whose button later shows the claimed code.
        all(list, View::class.java).first { it.id == R.id.cs_gb_item_get }.performClick()
        val pop = shown(centre, HandoutPop::class.java)!!
        val button = all(pop, TextView::class.java).first { it.id == R.id.cs_gb_item_get }
        waitUntil("code") { button.text.isNotEmpty() }
        // The server keeps one claim record holding the issued code, which the copy is checked
        // against.
        val code = PlatformServer.records("handoutClaims").single()["code"] as String
        // Tapping the code copies it to the clipboard and shows a toast ending with it.
        button.performClick()
        val clip = centre.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals(code, clip.primaryClip!!.getItemAt(0).text.toString())
        assertTrue(toast()!!.endsWith(code))
        pop.dismiss()

        // The same pack again: refused, nothing to copy.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
        all(list, View::class.java).first { it.id == R.id.cs_gb_item_get }.performClick()
        val again = shown(centre, HandoutPop::class.java)!!
        // The same pack is refused with "already claimed" text, the code button stays empty and
        // the server still has one claim.
        waitUntil("refusal") { all(again, TextView::class.java).any { it.id == R.id.mStateText && it.text.contains("already claimed") } }
        assertEquals("", all(again, TextView::class.java).first { it.id == R.id.cs_gb_item_get }.text.toString())
        assertEquals(1, PlatformServer.records("handoutClaims").size)
    }

    @Test
    fun profile_nicknameChangeStays_andShowsAsSystemMessage() {
        logIn()
        val centre = openCentre()
        // The header starts with the nick saved by logIn and the uid as account.
        waitUntil("header") { shownById<TextView>(centre, R.id.mInfoUserName)?.text == "player1" }
        assertEquals(account.uid, shownById<TextView>(centre, R.id.mInfoUserAccount)!!.text.toString())

        tapRow(centre, "1")
        waitUntil("save button") { shownById<View>(centre, R.id.keep) != null }
        // Renaming needs the new name and the current password.
        input(centre, R.id.account_setting_input_account_new, "Hero")
        input(centre, R.id.account_setting_pass_word, "secret1")
        shownById<View>(centre, R.id.keep)!!.performClick()
        waitUntil("rename") { toast() == centre.getString(R.string.agent_account_setting_succeed) }
        // The server account's nick changes, and the header shows the new name afterwards.
        assertEquals("Hero", account.nick)
        waitUntil("header again") { shownById<TextView>(centre, R.id.mInfoUserName)?.text == "Hero" }

        // The notify button opens the messages, where the rename appears as a message mentioning
        // "Hero".
        shownById<View>(centre, R.id.mNotify)!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        waitUntil("message") { shownById<TextView>(centre, R.id.mDes)?.text?.contains("Hero") == true }
    }

    @Test
    fun password_wrongOldRefused_thenChangedAndLoggedOut() {
        logIn()
        val centre = openCentre()
        tapRow(centre, "2")
        waitUntil("save button") { shownById<View>(centre, R.id.keep) != null }
        // The old password is wrong on purpose; the server refuses and the stored password stays
        // "secret1".
        input(centre, R.id.password_setting_primary_pw, "nope")
        input(centre, R.id.password_setting_new_pw, "secret2")
        input(centre, R.id.password_setting_confirm_pw, "secret2")
        shownById<View>(centre, R.id.keep)!!.performClick()
        waitUntil("refusal") { toast() == "Wrong old password" }
        assertEquals("secret1", account.pass)

        // Only the old password is corrected; the new and confirm fields keep "secret2".
        input(centre, R.id.password_setting_primary_pw, "secret1")
        shownById<View>(centre, R.id.keep)!!.performClick()
        // A successful change asks to log in again, closes the centre and marks the user logged
        // out.
        waitUntil("log in again") { toast() == centre.getString(R.string.agent_m_log_in_again) }
        assertEquals("secret2", account.pass)
        assertTrue(centre.isFinishing)
        assertTrue(AgentSp.isLoginOut())
    }

    @Test
    fun roleInfo_clearCache_switchAccount() {
        logIn()
        // Role data passed through Agent.onGameRole is what the role info popup lists.
        Agent.onGameRole().apply { roleInfoRoleName("Hero"); roleInfoGid("r-77"); roleInfoLevel("12"); roleInfoServer("S1"); roleInfoServerId("1") }
        val exits = mutableListOf<String>()
        // Collects each exit callback, so the final check proves it ran exactly once.
        Agent.userEvent().userLoginExit = object : GamerLoginExitMotive {
            override fun onLoginExit() { exits += "exit" }
        }
        val centre = openCentre()

        tapRow(centre, "8")
        val pop = shown(centre, RoleInfoPop::class.java)!!
        val grid = all(pop, XGridLayout::class.java).single()
        // The role popup grid fills with five fields, including the gid "r-77".
        waitUntil("role fields") { grid.childCount == 5 }
        assertTrue(all(grid, TextView::class.java).any { it.text == "r-77" })
        pop.dismiss()

        // A cache entry makes the size positive, so the clear row's effect is visible.
        ACache.get().put("k", "some cached text")
        assertTrue(ACache.get().cacheSize() > 0)
        // Row "5" clears the cache at once, with no confirmation step.
        tapRow(centre, "5")
        assertEquals(0L, ACache.get().cacheSize())

        // Switching account closes the centre, logs out and calls the exit callback.
        shownById<View>(centre, R.id.mAccountSwitch)!!.performClick()
        assertTrue(centre.isFinishing)
        assertTrue(AgentSp.isLoginOut())
        assertEquals(listOf("exit"), exits)
    }

    @Test
    fun binding_phoneWithSmsCode_lineBindAndUnbind() {
        logIn()
        val centre = openCentre()
        tapRow(centre, "3")
        val rows = waitFor<XGridLayout>(centre, R.id.funList)
        // The binding page lists five rows; row 3 opens the phone dialog and row 1 starts LINE.
        waitUntil("binding rows") { rows.childCount == 5 }
        rows.getChildAt(3).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The phone dialog is added as a child fragment of one of the centre's fragments.
        val dialog = centre.supportFragmentManager.fragments.flatMap { it.childFragmentManager.fragments }
            .filterIsInstance<AccountBandWithMobileDialog>().single()
        val view = dialog.requireView()
        // The area picker opens in the dialog's window, above the dialog; Thailand is picked there.
        view.findViewById<View>(R.id.tvCountryCode).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The area picker attaches to the dialog's window, so it is looked up there and not in the
        // centre.
        val picker = all(dialog.requireDialog().window!!.decorView, CountryCodePanelPop::class.java).single()
        val countries = picker.findViewById<ListView>(R.id.mCountryList)
        // Picks the first country whose text ends with "+66".
        val thai = (0 until countries.adapter.count).first { countries.adapter.getItem(it).toString().endsWith("+66") }
        countries.performItemClick(null, thai, thai.toLong())
        assertEquals("+66", view.findViewById<TextView>(R.id.tvCountryCode).text.toString())
        assertTrue(picker.isDismiss)
        view.findViewById<EditTextWithDelete>(R.id.mobileTv).setText("0901234567")
        view.findViewById<View>(R.id.btn_mobile_reg_code).performClick()
        waitUntil("sms") { PlatformServer.records("bindSms").isNotEmpty() }
        // The server's SMS record stores the area as "TH" and the code sent.
        assertEquals("TH", PlatformServer.records("bindSms").single()["area"])
        val code = PlatformServer.records("bindSms").single()["code"] as String
        view.findViewById<EditTextWithDelete>(R.id.edt_mobile_reg_et).setText(code)
        // The bind button is enabled once a phone number and a code are filled in.
        assertTrue(view.findViewById<View>(R.id.btn_mobile_banding).isEnabled)
        view.findViewById<View>(R.id.btn_mobile_banding).performClick()
        waitUntil("bound") { account.mobile == "0901234567" }
        waitUntil("toast") { toast() == centre.getString(R.string.agent_str_binding_success_hint) }

        // LINE: its sign-in, then /kkaccountThird binds; a second tap unbinds.
        for (bound in listOf(true, false)) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2))
            val row = rows.getChildAt(1)
            row.performClick()
            // The LINE sign-in page is built from the Intent the centre started for a result, and
            // its result is handed back to the centre.
            val started = shadowOf(centre).nextStartedActivityForResult
            val page = Robolectric.buildActivity(LineAuthenticationActivity::class.java, started.intent).setup().get()
            shadowOf(centre).receiveResult(started.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
            waitUntil("line bound=$bound") { account.third.containsKey("line") == bound }
            // Waits for the rows to be rebuilt, so the next round taps the new row 1 and not the
            // old view.
            waitUntil("rows reloaded") { rows.childCount == 5 && rows.getChildAt(1) !== row }
        }
    }

    @Test
    fun loggedOutCentre_showsOnlyServiceWithoutBar() {
        // Logged out, the service centre has a single page and hides the bottom bar.
        val centre = openCentre { Agent.userEvent().enterServiceCenter(game) }
        // Falls back to the first pager in the tree when none counts as shown.
        val pager = shown(centre, ViewPager2::class.java) ?: all(centre.window.decorView, ViewPager2::class.java).first()
        assertEquals(1, pager.adapter!!.itemCount)
        assertEquals(View.GONE, centre.findViewById<View>(R.id.mBottomBarFrame).visibility)
    }

    @Test
    fun expiredToken_closesCentreAndOpensLogin() {
        logIn()
        val centre = openCentre()
        // Sent synchronously, so the centre has reacted by the time the asserts run.
        LocalBroadcastManager.getInstance(centre).sendBroadcastSync(
            Intent("user_out_of_token").putExtra("GiftBagV2Result", true))
        assertTrue(centre.isFinishing)
        // After token expiry, the next screen started is the login EnterActivity.
        assertEquals(EnterActivity::class.java.name, shadowOf(centre).nextStartedActivity.component?.className)
    }

    @Test
    fun updatePrompt_forcedCannotBeDismissed_optionalCan() {
        logIn()
        announce(force = 1)
        // Asking twice still leaves one prompt, as the count below shows.
        Agent.updateEvent().showDialog()
        Agent.updateEvent().showDialog()
        val prompts = all(game.window.decorView, ConfirmPopupView::class.java)
        assertEquals(1, prompts.size)
        // A forced update hides the negative button.
        assertEquals(View.GONE, prompts[0].findViewById<View>(android.R.id.button2).visibility)
        game.onBackPressedDispatcher.onBackPressed()
        // Neither the back press nor a touch release dismisses the forced prompt.
        val up = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1f, 1f, 0)
        prompts[0].dispatchTouchEvent(up)
        assertTrue(prompts[0].isShow)
        prompts[0].findViewById<View>(android.R.id.button1).performClick()
        // The positive button opens the download address announced with the version.
        assertEquals("http://127.0.0.1:18080/kkserving.html", shadowOf(game).nextStartedActivity.dataString)

        announce(force = 0)
        // A new host activity, so the optional prompt is the only one in its window.
        game = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        Agent.updateEvent().showDialog()
        val optional = all(game.window.decorView, ConfirmPopupView::class.java).single()
        assertEquals(View.VISIBLE, optional.findViewById<View>(android.R.id.button2).visibility)
        // The optional prompt has a negative button that dismisses it and removes it from the
        // window.
        optional.findViewById<View>(android.R.id.button2).performClick()
        assertFalse(optional.isShow)
        assertNull(all(game.window.decorView, ConfirmPopupView::class.java).firstOrNull())
    }

    @Test
    fun pager_aSecondListOfPagesIsShown() {
        val centre = openCentre { Agent.userEvent().enterServiceCenter(game) }
        val pager = all(centre.window.decorView, ViewPager2::class.java).first()
        val page = Fragment(R.layout.agent_loading_layout_error)
        (pager.adapter as ViewPagerAdapter).addAll(listOf(page))
        waitUntil("new page") { page.view?.isAttachedToWindow == true }
    }
}
