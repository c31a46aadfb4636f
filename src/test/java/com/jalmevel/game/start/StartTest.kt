/*
 * Robolectric tests of the SDK's start-up inside the example app: the config fetch when the game
 * screen opens, Adjust's start and its queued login event, the floating icon shown after login,
 * and a stored crash being sent once on the next start. setUp calls platformServer() and signs out
 * before each test. The SDK keeps its state in static objects across tests, so tests put back the
 * pieces they check themselves, nulling config fields or clearing the private isInit flag by
 * reflection, to act as a fresh process would.
 */
package com.jalmevel.game.start

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Looper
import android.view.ViewGroup
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.direct.handout.HandoutActivity
import com.jalmevel.game.example.ExampleActivity
import com.jalmevel.game.example.ExampleApp
import com.jalmevel.game.extra.af_support.AdjustTokenBeanWrapper
import com.jalmevel.game.extra.af_support.AnalyticsEventUtil
import com.jalmevel.game.extra.af_support.KKLibUtil
import com.jalmevel.game.flyer.IconWindowFlyer
import com.jalmevel.game.flyer.hand.WindowFlyerManager
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.utils.KKUtil
import com.jalmevel.game.utils.doPost
import com.jalmevel.stub.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Before
    fun setUp() {
        platformServer()
        AgentSp.exitLogin()
    }

    @Test
    fun appStartsSdkAndGameScreenFetchesConfig() {
        // Everything checked here is in place before the test runs, so the SDK was set up when the
        // application was created.
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is ExampleApp)
        assertSame(app, Agent.context)
        assertTrue(Agent.configurator.isReady())
        // As in a new process (the SDK's state is static): no config fetched yet.
        Agent.configurator.withGameApiUrl(null)
        Agent.configurator.withGameBackground(null)

        val game = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        // The game screen asks for sensor landscape as soon as it is set up.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.requestedOrientation)
        // Both fields are set again only after both requests named in the label have been
        // answered.
        idleUntil("/kkconfiguration and /kkdeploy") {
            Agent.configurator.gameApiUrl != null && Agent.configurator.gameBackground != null
        }
    }

    @Test
    fun adjustTakesTheManifestTokenAndQueuesTheLoginEvent() {
        val app = RuntimeEnvironment.getApplication()
        // A device grants INTERNET at install, Robolectric only when asked: Adjust's start runs again with it.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET)
        // isInit is private, so it is cleared by reflection on the one instance that getInstance
        // returns.
        KKLibUtil::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(KKLibUtil.getInstance(), false)
        KKLibUtil.getInstance().onInit()
        // createAdjustEvent("login") stays null until the event tokens from /adjustEvents are
        // loaded.
        idleUntil("/adjustEvents") { AdjustTokenBeanWrapper.getInstance().createAdjustEvent("login") != null }

        AnalyticsEventUtil.getInstance().inLogin()
        val token = AdjustTokenBeanWrapper.getInstance().createAdjustEvent("login")!!.eventToken
        val queue = File(app.filesDir, "AdjustIoPackageQueue")
        // Adjust keeps its package queue in this file inside filesDir, in binary form; ISO-8859-1
        // maps every byte to one char, so the token's text is still found.
        idleUntil("login event in Adjust's queue") { queue.exists() && queue.readText(Charsets.ISO_8859_1).contains(token) }
    }

    @Test
    fun floatIconShowsAfterLoginAndOpensUserCentre() {
        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val game = controller.get()
        val content = game.findViewById<ViewGroup>(android.R.id.content)
        // Two seconds of looper time with no session show no icon.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(icon(content) == null)

        PlatformServer.ACCOUNTS.create("player", "pw")
        var done = false
        // Logs in through the app's own request path, and saving the reply as the session is what
        // the icon needs.
        doPost("/kkland", listOf("user" to "player", "pass" to "pw"))
            .forRequest(mContext = null, mParse = ModelParse(AuthUser::class.java)) {
                AgentSp.saveLogInUser(it.model)
                done = true
            }
        idleUntil("login") { done }
        // The icon appears only after this pause and resume, once the session is stored.
        controller.pause().resume()
        idleUntil("float icon") { icon(content) != null }
        // shown again while shown: the same icon stays
        val shown = icon(content)
        // A second onCreate while the icon is shown leaves the same view in place.
        WindowFlyerManager.getInstance().onCreate()
        assertSame(shown, icon(content))

        icon(content)!!.performClick()
        assertEquals(HandoutActivity::class.java.name, shadowOf(game).nextStartedActivity.component?.className)
    }

    @Test
    fun storedCrashIsSentOnceOnNextStart() {
        // The thread dies with the exception, and join waits for it, so getCrashInfo already holds
        // the text on the next line.
        Thread { throw IllegalStateException("boom in game") }.apply { start(); join() }
        assertTrue(KKUtil.getCrashInfo().contains("boom in game"))

        val controller = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        val errors = PlatformServer.records("errors")
        // One errors record together with an emptied store means the report was sent and then
        // cleared.
        idleUntil("/kkerrors") { errors.size == 1 && KKUtil.getCrashInfo().isNullOrEmpty() }
        assertTrue(errors[0]["error"].toString().contains("boom in game"))

        controller.pause().resume()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // Idles the looper, waits in real time for background work, then idles again, so a second
        // sending after the restart would have been recorded.
        Thread.sleep(500)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, errors.size)
    }

    /**
     * The icon is looked up among the direct children of the content view.
     */
    private fun icon(content: ViewGroup) =
        (0 until content.childCount).map { content.getChildAt(it) }.firstOrNull { it is IconWindowFlyer }
}
