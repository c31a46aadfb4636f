/*
 * Robolectric tests that drive the in-game customer-service screens against the fake platform
 * server and check what the player sees, what lands on the clipboard, which toasts appear and
 * which records the server keeps. Each test signs a player in during setUp, opens HandoutActivity
 * through the SDK entry point in openService, then moves through its fragments by tapping list
 * rows and buttons. The helpers shown, home and tapRow wait on the main looper until the wanted
 * fragment or row exists before acting, because loads and clicks finish only as posted work runs.
 * The game and screen fields are shared by one test's steps, and tearDown closes screen
 * afterwards. Server state is read back through PlatformServer.records, and order() expects
 * exactly one ticket per test.
 */
package com.jalmevel.game.service

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.DebouncingUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.direct.handout.HandoutActivity
import com.jalmevel.game.direct.handout.sub_page.service.ServiceCopyPop
import com.jalmevel.game.direct.handout.sub_page.service.ServiceV2Fragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.IssueDetailFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.issue.IssueFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history.MyHistoryFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.my_issue_history.MyIssueSendFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.OnLineFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.OnLineMsgListFragment
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.OnLineMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.ServiceMsgImgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.bean.UserMsgBean
import com.jalmevel.game.direct.handout.sub_page.service.sub_page.on_line.msg_list.pop.ImgPreviewPop
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.stub.Json
import com.jalmevel.stub.PlatformServer
import com.jalmevel.stub.ServiceRoutes
import com.vanniktech.emoji.google.GoogleEmojiProvider
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class ServiceTest {

    /**
     * A bare Activity that only acts as the launcher for enterServiceCenter; its recorded start
     * intent is what openService replays.
     */
    private lateinit var game: Activity
    /**
     * Null until openService runs; tearDown takes it down so the service activity does not outlive
     * its test.
     */
    private var screen: ActivityController<HandoutActivity>? = null

    @Before
    fun setUp() {
        // No session from an earlier test: a stale token's refusal would sign this test's player out.
        AgentSp.exitLogin()
        platformServer()
        // Taps are debounced against the clock, which each test starts again.
        (DebouncingUtils::class.java.getDeclaredField("KEY_MILLIS_MAP").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        // setup() takes the launcher to resumed, so its shadow records the startActivity call that
        // openService reads back.
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The fake server issues the token and uid that the stored session below is built from.
        val a = PlatformServer.ACCOUNTS.create("helpme", "pw")
        // The session as the login reply hands it over: the token encrypted for this device.
        val key = PlatformServer.md5(PlatformServer.GAME_ID + DeviceUtils.getUniqueDeviceId()).reversed()
        // Reversing gives the md5 hex string in reverse, and substring(10, 26) keeps its
        // characters 10 to 25, which is 16 characters, one AES block's worth of IV.
        val iv = PlatformServer.md5(PlatformServer.GAME_KEY).reversed().substring(10, 26)
        // Json.obj takes alternating keys and values, so this is the reply shape {token, uid} that
        // GsonUtils turns into an AuthUser.
        val json = Json.write(Json.obj("token", PlatformServer.aes(true, a.token, key, iv), "uid", a.uid))
        // Saved before any screen opens, so the service screens start with a signed-in player.
        AgentSp.saveLogInUser(GsonUtils.fromJson(json, AuthUser::class.java))
    }

    @After
    fun tearDown() {
        // The activity goes through pause, stop and destroy in order, and the idle that follows
        // runs what those callbacks posted, so that work runs now rather than in the next test.
        screen?.pause()?.stop()?.destroy()
        idle()
    }

    /**
     * In Robolectric's paused looper mode, posted main-thread work waits until the looper is
     * idled; idle() runs what is due now without moving the clock.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Only forwards to the shared idleUntil helper; the label names what the test was waiting for.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) = idleUntil(what, cond)

    /** The service centre as the game opens it. */
    private fun openService(): HandoutActivity {
        // In Robolectric the start is only recorded on the launcher's shadow, so the test checks
        // the target class and builds HandoutActivity from that same intent, extras included.
        Agent.userEvent().enterServiceCenter(game)
        val intent = shadowOf(game).nextStartedActivity
        assertEquals(HandoutActivity::class.java.name, intent.component?.className)
        // Kept in screen so tearDown can destroy it.
        screen = Robolectric.buildActivity(HandoutActivity::class.java, intent).setup()
        return screen!!.get()
    }

    /**
     * Walks fragments depth first: each fragment comes before its children, and only an added
     * fragment's child manager is entered. Later and deeper fragments therefore come last, which
     * is what shown relies on.
     */
    private fun all(fm: FragmentManager): List<Fragment> =
        fm.fragments.flatMap { listOf(it) + if (it.isAdded) all(it.childFragmentManager) else emptyList() }

    /** The shown screen of type T, once it has its view. */
    private inline fun <reified T : Fragment> shown(act: HandoutActivity): T {
        var f: T? = null
        waitUntil("screen ${T::class.java.simpleName}") {
            // lastOrNull prefers the latest match in the walk order; hidden fragments and those
            // without a view are skipped, so an older screen left behind in the back stack is not
            // picked.
            f = all(act.supportFragmentManager).lastOrNull { it is T && it.isAdded && !it.isHidden && it.view != null } as T?
            f != null
        }
        return f!!
    }

    /**
     * Every list is found by the same id, and findViewById gives the first match in the fragment's
     * view tree.
     */
    private fun list(f: Fragment): RecyclerView = f.requireView().findViewById(R.id.mRecyclerView)

    /**
     * The adapter's data holds only the data rows, without header views, which is why tapRow adds
     * the header count to positions.
     */
    private fun data(f: Fragment): List<*> = (list(f).adapter as BaseQuickAdapter<*, *>).data

    /** Taps (or long-presses) the view [id] (or the whole row) of data row [pos] of f's list. */
    private fun tapRow(f: Fragment, pos: Int, id: Int = 0, long: Boolean = false) {
        val rv = list(f)
        // Rows arrive from the server after the screen is shown, so the test waits for row pos to
        // exist before laying out.
        waitUntil("row $pos") { data(f).size > pos }
        // Robolectric runs no layout pass of its own; measuring and laying out at a fixed
        // 1080x1920 makes the RecyclerView bind view holders for the visible rows.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        val header = (rv.adapter as BaseQuickAdapter<*, *>).headerLayoutCount
        // Adapter positions count header views and data positions do not: with one header, data
        // row 0 is adapter position 1. scrollToPosition takes effect only on the next layout,
        // hence the second measure and layout.
        rv.scrollToPosition(pos + header)
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 1920)
        // A row that was not laid out has no holder, and the !! then fails the test here.
        val row = rv.findViewHolderForAdapterPosition(pos + header)!!.itemView
        (if (id == 0) row else row.findViewById<View>(id)).let { if (long) it.performLongClick() else it.performClick() }
        // Runs the work the click handler posted before the caller checks anything.
        idle()
    }

    /**
     * Null when no toast has been shown yet or when the toast's view is not a TextView.
     */
    private fun toast(): String? = (ShadowToast.getLatestToast()?.view as? TextView)?.text?.toString()

    private fun home(act: HandoutActivity): ServiceV2Fragment {
        var f: ServiceV2Fragment? = null
        waitUntil("service rows") {
            // Five rows means the contact list has loaded; the tests use row 0 for my questions, 1
            // for the FAQ, 2 for LINE and 3 for email.
            f = all(act.supportFragmentManager).filterIsInstance<ServiceV2Fragment>().firstOrNull { it.view != null && data(it).size == 5 }
            f != null
        }
        return f!!
    }

    /** Opens "my questions" and sends a new ticket; returns its chat once the messages are shown. */
    private fun newTicket(act: HandoutActivity, text: String): OnLineFragment {
        // Row 0 opens the ticket history.
        tapRow(home(act), 0)
        val history = shown<MyHistoryFragment>(act)
        // mAdd opens the form for a new ticket.
        history.requireView().findViewById<View>(R.id.mAdd).performClick()
        val send = shown<MyIssueSendFragment>(act)
        send.requireView().findViewById<EditText>(R.id.mInputEd).setText(text)
        // history_hand_over submits the form; on success the chat screen replaces it.
        send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val chat = shown<OnLineFragment>(act)
        // Also waits for the message list nested in the chat, so callers can read messages at
        // once.
        shown<OnLineMsgListFragment>(act)
        return chat
    }

    /**
     * Reads the adapter afresh on each call, so conditions that poll it see messages added since
     * the last check.
     */
    private fun messages(act: HandoutActivity): List<OnLineMsgBean> =
        data(shown<OnLineMsgListFragment>(act)).map { it as OnLineMsgBean }

    /**
     * Does not wait; callers poll messages() for the result.
     */
    private fun send(chat: OnLineFragment, text: String) {
        chat.requireView().findViewById<EditText>(R.id.mInputEd).setText(text)
        chat.requireView().findViewById<View>(R.id.sendMsg).performClick()
    }

    /**
     * single() fails unless the server holds exactly one order, and each test creates one ticket
     * at most.
     */
    private fun order(): Map<String, Any> = PlatformServer.records("serviceOrders").single()

    @Test
    fun home_contactRowsCopyAndOfferTheApp() {
        val act = openService()
        val f = home(act)
        // "Email": copied, with a toast.
        tapRow(f, 3)
        val clip = act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // toString() on a missing clip gives the text "null", so an empty clipboard fails the
        // comparison instead of throwing.
        assertEquals("support@jalmevel.example", clip.primaryClip?.getItemAt(0)?.text.toString())
        assertEquals(act.getString(R.string.agent_july_copy), toast())
        // "LINE": copied, then the popup offers to open LINE, which is not installed here.
        tapRow(f, 2)
        assertEquals("@jalmevel-support", clip.primaryClip?.getItemAt(0)?.text.toString())
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        // The popup is a direct child of the content view rather than a separate window, and
        // single() also fails if it was added twice.
        val pop = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ServiceCopyPop>().single()
        assertEquals("LINE", pop.findViewById<TextView>(R.id.mTitle).text.toString())
        // Confirm tries to open LINE; idle runs what that click posted.
        pop.findViewById<View>(R.id.mConfirm).performClick()
        idle()
        assertTrue(pop.onIntent)
        assertEquals(act.getString(R.string.agent_no_line_app), toast())
    }

    @Test
    fun faq_searchKeepsHistoryAndAnAnswerIsRatedOnce() {
        val act = openService()
        tapRow(home(act), 1)
        val faq = shown<IssueFragment>(act)
        // The test passes only once exactly ten rows, the first page, are shown.
        waitUntil("a page of questions") { data(faq).size == 10 }

        // Setting the text is enough to start the search; there is no submit button to tap.
        faq.requireView().findViewById<EditText>(R.id.mSearchTv).setText("password")
        val panel = faq.requireView().findViewById<ViewGroup>(R.id.mContainer)
        var hits: RecyclerView? = null
        waitUntil("search results") {
            // The results are looked up inside mContainer; their list has the same id as the
            // question list that list(faq) finds.
            hits = panel.findViewById(R.id.mRecyclerView)
            (hits?.adapter?.itemCount ?: 0) > 0
        }
        // The fake server's questions give exactly one hit for "password".
        assertEquals(1, hits!!.adapter!!.itemCount)
        hits!!.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        hits!!.layout(0, 0, 1080, 1920)
        // The results list belongs to no fragment that tapRow could take, so it gets the same
        // fixed measure and layout by hand, with no header offset.
        hits!!.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        val detail = shown<IssueDetailFragment>(act)
        val title = detail.requireView().findViewById<TextView>(R.id.mTitleTv)
        // The title is filled only when the answer's request returns.
        waitUntil("the answer") { title.text.isNotEmpty() }
        assertEquals("How do I reset my password?", title.text.toString())
        assertTrue(detail.requireView().findViewById<TextView>(R.id.mDesTv).text.contains("Profile"))
        // The pick is kept as a history tag above the list.
        assertEquals(View.VISIBLE, faq.requireView().findViewById<View>(R.id.mClear).visibility)

        val helpful = detail.requireView().findViewById<View>(R.id.main_helpful)
        val notHelpful = detail.requireView().findViewById<View>(R.id.mNoHelpful)
        helpful.performClick()
        // Selection shows only after the server accepts the rating; once it does, the button stops
        // taking clicks and the other choice is hidden.
        waitUntil("the rating recorded") { helpful.isSelected }
        assertFalse(helpful.isClickable)
        assertEquals(View.GONE, notHelpful.visibility)
        // A second rating is refused: the server keeps the first.
        notHelpful.performClick()
        // performClick runs the listener even on a GONE view, so the second rating still reaches
        // the server, which answers with this refusal while the first choice stays selected.
        waitUntil("the refusal") { toast() == "You have already rated this answer" }
        assertTrue(helpful.isSelected)
    }

    @Test
    fun ticket_withoutTextRefused_thenSentAndListedAfterTheChat() {
        val act = openService()
        tapRow(home(act), 0)
        val history = shown<MyHistoryFragment>(act)
        history.requireView().findViewById<View>(R.id.mAdd).performClick()
        val send = shown<MyIssueSendFragment>(act)
        // Submitted with the input still empty.
        send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        waitUntil("the refusal") { toast() == "Please describe your problem" }
        // The refused submit left no order on the server.
        assertTrue(PlatformServer.records("serviceOrders").isEmpty())

        send.requireView().findViewById<EditText>(R.id.mInputEd).setText("My diamonds are missing")
        send.requireView().findViewById<View>(R.id.history_hand_over).performClick()
        val chat = shown<OnLineFragment>(act)
        // The one stored order holds the typed text as its content.
        assertEquals("My diamonds are missing", order()["content"])
        assertEquals(act.getString(R.string.agent_send_success), toast())
        // Back from the chat, the list shows the new ticket.
        chat.requireView().findViewById<View>(R.id.mNavBack).performClick()
        // Back on the history, the new ticket appears as its only row.
        waitUntil("the ticket listed") { data(history).size == 1 }
        // Tapping the ticket reopens its chat.
        tapRow(history, 0)
        shown<OnLineFragment>(act)
    }

    @Test
    fun chat_sendsAndGetsTheReplyByThePoll() {
        val act = openService()
        val chat = newTicket(act, "Where is my gift?")
        // An emoji taken back by the panel's backspace goes whole, not half of it.
        val input = chat.requireView().findViewById<EditText>(R.id.mInputEd)
        input.setText("hello")
        // Puts the first emoji of the provider's first category after the text, and the backspace
        // then removes it.
        chat.onEmojiClick(GoogleEmojiProvider().categories[0].emojis[0])
        chat.onEmojiBackspaceClick()
        // Equal to "hello" only if every UTF-16 unit of the emoji was removed, however many it
        // took.
        assertEquals("hello", input.text.toString())
        chat.requireView().findViewById<View>(R.id.sendMsg).performClick()
        waitUntil("own message") { messages(act).any { it is UserMsgBean && it.mChatModel?.content == "hello" } }

        // work_id ties the reply to this ticket; type "0" comes back as a text bubble
        // (ServiceMsgBean), while the image test sends "1" for an image bubble.
        ServiceRoutes.reply(order()["work_id"].toString(), "0", "We are on it")
        waitUntil("the reply") { messages(act).any { it is ServiceMsgBean && it.mChatModel?.content == "We are on it" } }
        // A long press on either bubble copies the text it shows.
        val list = shown<OnLineMsgListFragment>(act)
        val clip = act.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // indexOfFirst gives a data index, and tapRow adds the header offset; mTitle is the
        // bubble's text view, long-pressed here.
        tapRow(list, messages(act).indexOfFirst { it is UserMsgBean }, R.id.mTitle, long = true)
        assertEquals("hello", clip.primaryClip?.getItemAt(0)?.text.toString())
        tapRow(list, messages(act).indexOfFirst { it is ServiceMsgBean }, R.id.mTitle, long = true)
        assertEquals("We are on it", clip.primaryClip?.getItemAt(0)?.text.toString())
        // The poll also tells that the agent read the player's message.
        waitUntil("read receipt") { messages(act).first { it is UserMsgBean }.mChatModel?.isUnRead == false }
        // Being handled now: the queue notice is gone, the input stays open.
        assertEquals(View.VISIBLE, chat.requireView().findViewById<View>(R.id.sendMsg).visibility)
    }

    @Test
    fun chat_imageMessageOpensThePreview() {
        val act = openService()
        newTicket(act, "Screenshot please")
        // The image lies on the fake server's static path on its own port; reply type "1" makes it
        // an image message.
        ServiceRoutes.reply(order()["work_id"].toString(), "1", "http://127.0.0.1:${PlatformServer.PORT}/kkstatic/shot.png")
        waitUntil("the image") { messages(act).any { it is ServiceMsgImgBean } }
        val list = shown<OnLineMsgListFragment>(act)
        // The tap goes to the image view mImg of that row, not to the row as a whole.
        tapRow(list, messages(act).indexOfFirst { it is ServiceMsgImgBean }, R.id.mImg)
        val content = act.findViewById<ViewGroup>(android.R.id.content)
        val pop = (0 until content.childCount).map { content.getChildAt(it) }.filterIsInstance<ImgPreviewPop>().single()
        // The preview gets the message's URL unchanged.
        assertEquals("http://127.0.0.1:${PlatformServer.PORT}/kkstatic/shot.png", pop.imgUrl)
    }

    @Test
    fun chat_endThenResume() {
        val act = openService()
        val chat = newTicket(act, "Account locked")
        val v = chat.requireView()
        // Ends the chat from the player's side.
        v.findViewById<View>(R.id.july_end_up_service).performClick()
        // Ending hides the input and shows the over notice and the resume button instead.
        waitUntil("input locked") { v.findViewById<View>(R.id.sendMsg).visibility == View.GONE }
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.main_chat_over).visibility)
        assertEquals(View.VISIBLE, v.findViewById<View>(R.id.july_service_go_on).visibility)

        // Resuming brings the input back and clears the over notice.
        v.findViewById<View>(R.id.july_service_go_on).performClick()
        waitUntil("input open") { v.findViewById<View>(R.id.sendMsg).visibility == View.VISIBLE }
        assertEquals(View.GONE, v.findViewById<View>(R.id.main_chat_over).visibility)
        // The server holds the status as the string "0", not a number.
        assertEquals("0", order()["status"])
        // Back in the queue: the list header shows the queue notice again.
        val header = (list(shown<OnLineMsgListFragment>(act)).adapter as BaseQuickAdapter<*, *>).headerLayout!!.getChildAt(0)
        val notice = header.findViewById<TextView>(R.id.mWaitingTxt)
        assertEquals(View.VISIBLE, notice.visibility)
        // This test's ticket is the only order on the server, so the notice says position 1.
        assertEquals("You are number 1 in the queue", notice.text.toString())
        send(chat, "still locked")
        // Sending works again after the resume.
        waitUntil("sent again") { messages(act).any { it.mChatModel?.content == "still locked" } }
    }

    @Test
    fun chat_cacheShownWhenTheChatReopens() {
        val act = openService()
        val chat = newTicket(act, "Lost role")
        send(chat, "kept locally")
        // The sent message shows in the chat before the test leaves it.
        waitUntil("own message") { messages(act).any { it.mChatModel?.content == "kept locally" } }
        chat.requireView().findViewById<View>(R.id.mNavBack).performClick()
        val history = shown<MyHistoryFragment>(act)
        // The server forgets the chat; only the local cache still has it.
        PlatformServer.records("serviceChats").clear()
        // Reloads the history, and tapRow waits for row 0 again before tapping it.
        history.onRefresh()
        tapRow(history, 0)
        shown<OnLineFragment>(act)
        // With the server's chats cleared, only the local cache can hold this message.
        waitUntil("cached message") { messages(act).any { it.mChatModel?.content == "kept locally" } }
    }
}
