/*
 * Robolectric tests of two SDK screens against PlatformServer: the system-message list and the
 * login screen. setUp starts or resets the server for each test. logIn saves a session as a login
 * reply would, and message adds server records for that account. The tests drive views by
 * clicking, idling the main looper or polling with idleUntil, then read row titles, visibility and
 * popups.
 */
package com.jalmevel.game.baseui

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.gamer_login.view_panel.SignUpViewPanel
import com.jalmevel.game.direct.handout.sub_page.profile.sys_msg.SysMsgFragment
import com.jalmevel.game.supers.agent.AgentActivity
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.views.possess.NeoPanelContainer
import com.jalmevel.stub.Json
import com.jalmevel.stub.PlatformServer
import com.lxj.xpopup.core.BasePopupView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BaseUiTest {

    /**
     * platformServer empties the server store and reruns Agent.init when this test's Application
     * lacks the SDK's hooks, so each test begins with no records.
     */
    @Before
    fun setUp() = platformServer()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun logIn(): PlatformServer.Account {
        val a = PlatformServer.ACCOUNTS.create("reader", "pw")
        // The session as the login reply hands it over: the token encrypted for this device.
        val key = PlatformServer.md5(PlatformServer.GAME_ID + DeviceUtils.getUniqueDeviceId()).reversed()
        val iv = PlatformServer.md5(PlatformServer.GAME_KEY).reversed().substring(10, 26)
        val json = Json.write(Json.obj("token", PlatformServer.aes(true, a.token, key, iv), "uid", a.uid))
        AgentSp.saveLogInUser(GsonUtils.fromJson(json, AuthUser::class.java))
        return a
    }

    private fun message(a: PlatformServer.Account, title: String) {
        // Each record belongs to a uid, so only the logged-in account's messages are served to the
        // list.
        PlatformServer.records("handoutMessages").add(Json.obj("uid", a.uid, "title", title, "content", "c", "date", "d"))
    }

    /** Opens the system-message list as the first screen of a bare SDK activity. */
    private fun openSysMsg(): View {
        // A bare AgentActivity hosts the fragment directly in android.R.id.content, with no SDK
        // navigation in between.
        val host = Robolectric.buildActivity(AgentActivity::class.java).setup().get()
        val f = SysMsgFragment.newInstance()
        host.loadRootFragment(android.R.id.content, f)
        idle()
        return f.requireView()
    }

    private fun rows(list: RecyclerView): List<View> {
        // RecyclerView only creates row views during a layout pass, so measuring and laying out at
        // a fixed 1280 by 720 makes its rows readable here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1280, 720)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun sysMsgList_loadsThePage() {
        val a = logIn()
        message(a, "first")
        message(a, "second")
        val view = openSysMsg()
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        // Each poll lays out again, so rows bound after the page reply arrives are seen. The
        // expected order puts the message added last on top.
        idleUntil("page 1") { rows(list).any { it.findViewById<TextView>(R.id.mTitle) != null } }
        val titles = rows(list).mapNotNull { it.findViewById<TextView>(R.id.mTitle)?.text?.toString() }
        assertEquals(listOf("second", "first"), titles)
        assertTrue(list.isShown)
    }

    @Test
    fun sysMsgList_noMessagesShowsItsEmptyView() {
        logIn()
        val view = openSysMsg()
        val list = view.findViewById<RecyclerView>(R.id.mRecyclerView)
        // With a session but no messages, the empty state shows up as a row carrying mTipTv inside
        // the list.
        idleUntil("empty view") { rows(list).any { it.findViewById<TextView>(R.id.mTipTv) != null } }
        val tip = rows(list).firstNotNullOf { it.findViewById<TextView>(R.id.mTipTv) }
        assertEquals(view.context.getString(R.string.agent_july_no_msg), tip.text.toString())
    }

    @Test
    fun sysMsgList_failedRequestShowsTheErrorView() {
        // No session: the server refuses the page.
        val view = openSysMsg()
        val loading = view.findViewById<ViewGroup>(R.id.mLoading)
        // The refusal's message appears in the loading view's mStateText, while the swipe-refresh
        // list stays hidden.
        idleUntil("error view") { loading.findViewById<TextView>(R.id.mStateText)?.isShown == true }
        assertEquals("Your session has expired, please sign in again",
            loading.findViewById<TextView>(R.id.mStateText).text.toString())
        assertFalse(view.findViewById<View>(R.id.mSwipeRefreshLayout).isShown)
    }

    /** The login screen with no saved account: the sign-in panel is its root panel. */
    private fun openLogin(): EnterActivity {
        AgentSp.setAccounts(emptyList())
        return Robolectric.buildActivity(EnterActivity::class.java).setup().get()
    }

    @Test
    fun loginPanels_signUpIsPushedAndBackPopsIt() {
        val screen = openLogin()
        val stack = screen.findViewById<NeoPanelContainer>(R.id.mRootContainer)
        val root = stack.lastViewHolderContentView!!
        // The root panel has no previous panel, so back on it finishes the activity instead of
        // popping.
        assertNull(root.mPreView)

        // Clicking register pushes SignUpViewPanel onto the container. The new top links back to
        // root through mPreView, and root is set GONE.
        root.findViewById<View>(R.id.ll_register).performClick()
        idle()
        val top = stack.lastViewHolderContentView!!
        assertTrue(top.mCurrentProxy is SignUpViewPanel)
        assertSame(root, top.mPreView)
        assertEquals(View.GONE, root.visibility)

        screen.onBackPressed()
        idle()
        assertSame(root, stack.lastViewHolderContentView)
        assertEquals(View.VISIBLE, root.visibility)
        assertFalse(screen.isFinishing)

        // Back on the root panel closes the login screen.
        screen.onBackPressed()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun countryCodePopup_showsOverTheScreenAndDismissesOnPick() {
        val screen = openLogin()
        val content = screen.findViewById<ViewGroup>(android.R.id.content)
        val code = screen.findViewById<TextView>(R.id.tvCountryCode)
        val before = code.text.toString()

        screen.findViewById<View>(R.id.mCountryCode).performClick()
        idle()
        // The country-code popup is added as a child of the activity's content view, so exactly
        // one BasePopupView must be found there.
        val popup = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<BasePopupView>().single()
        assertTrue(popup.isShow)
        val countries = popup.findViewById<ListView>(R.id.mCountryList)
        // The first country whose text does not end with the current code is picked, so the
        // assertion below can see the code change.
        val pick = (0 until countries.adapter.count).first { !countries.adapter.getItem(it).toString().endsWith(before) }
        countries.performItemClick(null, pick, pick.toLong())
        idle()

        // After a pick, the popup is both dismissed and removed from the content view.
        assertFalse(popup.isShow)
        assertTrue((0 until content.childCount).none { content.getChildAt(it) is BasePopupView })
        assertNotEquals(before, code.text.toString())
    }
}
