/*
 * Drives the pay flow under Robolectric. An order from RemitModelBuilder.startPaying opens
 * TransactActivity from a plain host Activity, a channel is picked from its list, and the screen
 * that channel launches for a result is run and its result fed back. The outcome is read from the
 * RemitMotive installed in setUp, which records "success" or "error" in heard. Orders are kept by
 * RemitRoutes on the server, where tests may mark one paid. logIn has to run before any order can
 * reach the pay screen. Further tests cover validation, logged-out paying, closing, and
 * WebViewActivity's two entries.
 */
package com.jalmevel.game.remit

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.ListView
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.direct.gamer_login.EnterActivity
import com.jalmevel.game.direct.remit.TransactActivity
import com.jalmevel.game.direct.remit.motive.RemitModelBuilder
import com.jalmevel.game.direct.remit.motive.RemitMotive
import com.jalmevel.game.direct.remit.ui.PayWebViewActivityPanel
import com.jalmevel.game.direct.web.WebViewActivity
import com.jalmevel.game.direct.web.widget.KKWebView
import com.jalmevel.game.extra.extra.ByAndroidPayingActivity
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.utils.doPost
import com.jalmevel.stub.PlatformServer
import com.jalmevel.stub.RemitRoutes
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class RemitTest {

    /**
     * Each pay outcome the listener heard, in order; empty means no outcome was reported.
     */
    private val heard = mutableListOf<String>()
    private lateinit var game: Activity

    @Before
    fun setUp() {
        platformServer()
        AgentSp.exitLogin()
        game = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Installed fresh in each test; close_cancelsWithoutAnswer checks that closing the pay
        // screen sets it back to null.
        Agent.onPaying().iPayListener = object : RemitMotive {
            override fun success() { heard += "success" }
            override fun error() { heard += "error" }
        }
    }

    /**
     * Creates an account, logs in through /kkland, and saves the parsed AuthUser the way a login
     * does. The wait ends when the reply's callback has run on the main thread.
     */
    private fun logIn() {
        PlatformServer.ACCOUNTS.create("payer", "pw")
        var done = false
        doPost("/kkland", listOf("user" to "payer", "pass" to "pw"))
            .forRequest(mContext = null, mParse = ModelParse(AuthUser::class.java)) {
                AgentSp.saveLogInUser(it.model)
                done = true
            }
        waitUntil("login") { done }
    }

    private fun lastToast() = (ShadowToast.getLatestToast()?.view as? android.widget.TextView)?.text?.toString()

    /**
     * Every field is filled; tests blank one field to reach the validation message.
     */
    private fun order(): RemitModelBuilder = RemitModelBuilder().payId("gem_60").order("o-1").money("20000")
        .level("10").roleName("Hero").roleId("r1").server("S1").info("60 gems")

    private fun waitUntil(what: String, cond: () -> Boolean) = idleUntil(what, cond)

    /** Opens the pay screen for the order and picks the channel named [payName]. */
    private fun openAndPay(payName: String): ActivityController<TransactActivity> {
        // An empty string means startPaying found nothing missing; compare the field message in
        // missingField_namesItAndOpensNothing.
        assertEquals("", order().startPaying(game))
        val started = shadowOf(game).nextStartedActivity
        assertEquals(TransactActivity::class.java.name, started.component?.className)
        val screen = Robolectric.buildActivity(TransactActivity::class.java, started).setup()
        val list = screen.get().findViewById<ListView>(R.id.mListView)
        // The channel list fills only after the server answers, hence the wait.
        waitUntil("channel list") { (list.adapter?.count ?: 0) > 0 }
        // Finds the channel by building each row from the adapter and comparing its title text
        // with payName.
        val pos = (0 until list.adapter.count).first {
            (list.adapter.getView(it, null, list).findViewById<android.widget.TextView>(R.id.title)).text == payName
        }
        list.performItemClick(null, pos, pos.toLong())
        screen.get().findViewById<View>(R.id.pay_btn).performClick()
        return screen
    }

    private fun launched(screen: ActivityController<TransactActivity>): Intent {
        var next: Intent? = null
        // nextStartedActivityForResult consumes what it returns, so each attempt drains the queue.
        // The wait repeats until a screen other than the pay screen appears.
        waitUntil("/pay answer") {
            // Skips the pay screen's own start, kept in the same list.
            do next = shadowOf(screen.get()).nextStartedActivityForResult?.intent
            while (next?.component?.className == TransactActivity::class.java.name)
            next != null
        }
        return next!!
    }

    /** Pays on the web page the stand-in serves for the order and follows its "Back to the game" link. */
    private fun payByWebPage(paid: Boolean): TransactActivity {
        logIn()
        val screen = openAndPay("Card (web page)")
        val intent = launched(screen)
        assertEquals(PayWebViewActivityPanel::class.java.name, intent.component?.className)
        // The server holds exactly one order, with the order id the builder gave it.
        assertEquals("o-1", RemitRoutes.orders().single()["order"])
        // A test may mark the order paid (the stand-in itself never does).
        if (paid) RemitRoutes.orders().single()["status"] = "paid"

        val page = Robolectric.buildActivity(PayWebViewActivityPanel::class.java, intent).setup().get()
        val web = shadowOf(page.findViewById<WebView>(R.id.mPayWebView))
        // The page the server serves for the order links back to the game's recharge callback.
        val html = URL(web.lastLoadedUrl).readText()
        // Takes the first href in the page and turns &amp; back into &, as the URL a browser would
        // follow.
        val back = Regex("href=\"([^\"]+)\"").find(html)!!.groupValues[1].replace("&amp;", "&")
        // true means the client intercepted the URL rather than loading it; the page then
        // finishes.
        assertTrue(web.webViewClient.shouldOverrideUrlLoading(page.findViewById(R.id.mPayWebView), back))
        assertTrue(page.isFinishing)
        // Passes the page's result back to the pay screen on the intent it was launched with.
        shadowOf(screen.get()).receiveResult(intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
        return screen.get()
    }

    @Test
    fun payByWebPage_unpaidOrderReportsError() {
        val screen = payByWebPage(paid = false)
        assertEquals(listOf("error"), heard)
        assertEquals(game.getString(R.string.agent_str_pay_fail_hint), lastToast())
        assertTrue(screen.isFinishing)
    }

    @Test
    fun payByWebPage_paidOrderReportsSuccess() {
        assertTrue(payByWebPage(paid = true).isFinishing)
        assertEquals(listOf("success"), heard)
    }

    @Test
    fun payByAlipay_standInAnswersUnpaid() {
        logIn()
        val screen = openAndPay("Alipay")
        val intent = launched(screen)
        assertEquals(ByAndroidPayingActivity::class.java.name, intent.component?.className)

        val native = Robolectric.buildActivity(ByAndroidPayingActivity::class.java, intent).setup().get()
        waitUntil("Alipay answer") { native.isFinishing }
        val result = shadowOf(native).resultIntent
        // Defaults to true, so the check passes only if the extra is present and set to false.
        assertFalse(result.getBooleanExtra("PayWebViewResult", true))
        // Alipay itself answered: the order was refused, not unreadable.
        assertTrue(ShadowToast.showedToast(game.getString(R.string.agent_str_pay_error_pay_code_fail_hint)))
        shadowOf(screen.get()).receiveResult(intent, shadowOf(native).resultCode, result)

        assertEquals(listOf("error"), heard)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun payInBrowser_paidOrderFoundWhenBack() {
        logIn()
        // A browser on the device.
        val browserApp = android.content.ComponentName("org.example.browser", "org.example.browser.Main")
        // Registers an activity that handles http VIEW intents, so the browser channel finds an
        // app to open.
        shadowOf(game.packageManager).addActivityIfNotPresent(browserApp)
        shadowOf(game.packageManager).addIntentFilterForActivity(browserApp, android.content.IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addDataScheme("http")
        })
        val screen = openAndPay("Browser")
        var browser: Intent? = null
        waitUntil("browser opened") { browser = shadowOf(screen.get()).nextStartedActivity; browser != null }
        assertEquals(Intent.ACTION_VIEW, browser!!.action)

        // Back from the browser, the order is still unpaid: the pay screen stays.
        com.jalmevel.game.direct.remit.RemitHelper.getInstance().queryHistoryOrder(screen.get(), false)
        // There is nothing to wait for when the order is unpaid, so the test pauses, runs the
        // looper once, and checks that no outcome arrived.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(heard.isEmpty())
        // A test may mark the order paid (the stand-in itself never does).
        RemitRoutes.orders().single()["status"] = "paid"
        com.jalmevel.game.direct.remit.RemitHelper.getInstance().queryHistoryOrder(screen.get(), false)
        waitUntil("order query") { heard.isNotEmpty() }
        assertEquals(listOf("success"), heard)
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun loggedOut_opensLogin() {
        // Logged out, startPaying finds nothing missing but opens the login screen instead of the
        // pay screen.
        assertEquals("", order().startPaying(game))
        assertEquals(EnterActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
        assertTrue(heard.isEmpty())
    }

    @Test
    fun missingField_namesItAndOpensNothing() {
        logIn()
        // The returned message names the empty field; no screen is started and a toast reports the
        // incomplete order.
        assertEquals("what is the Server", order().server("").startPaying(game))
        assertNull(shadowOf(game).nextStartedActivity)
        assertEquals(game.getString(R.string.agent_the_oder_info_not_in_all), lastToast())
    }

    @Test
    fun close_cancelsWithoutAnswer() {
        logIn()
        order().startPaying(game)
        val screen = Robolectric.buildActivity(TransactActivity::class.java, shadowOf(game).nextStartedActivity).setup()
        screen.get().findViewById<View>(R.id.iv_close).performClick()
        assertTrue(screen.get().isFinishing)
        screen.destroy()
        assertTrue(heard.isEmpty())
        // Closing reports no outcome and removes the listener.
        assertNull(Agent.onPaying().iPayListener)
    }

    @Test
    fun webPage_opensFullScreen() {
        WebViewActivity.entry(game, "Terms", null, "http://127.0.0.1:18080/kkserving.html?game=1001")
        val page = Robolectric.buildActivity(WebViewActivity::class.java, shadowOf(game).nextStartedActivity).setup().get()
        // entry's title argument becomes the page's title text, and its URL is the first one
        // loaded.
        assertEquals("Terms", page.findViewById<android.widget.TextView>(R.id.tv_web_view_title).text)
        val web = page.findViewById<KKWebView>(R.id.web_view_frame)
        assertEquals("http://127.0.0.1:18080/kkserving.html?game=1001", shadowOf(web).lastLoadedUrl)
        page.findViewById<View>(R.id.img_web_view_back).performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun webPageForResult_opensInTheCallersTask() {
        WebViewActivity.entryForResult(game, "Terms", url = "http://127.0.0.1:18080/kkserving.html", requestCode = 7)
        val started = shadowOf(game).nextStartedActivityForResult
        // The request code given to entryForResult comes back as the started activity's request
        // code.
        assertEquals(7, started.requestCode)
        // in a new task the caller would get a cancel at once instead of the page's result
        assertEquals(0, started.intent.flags and Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
