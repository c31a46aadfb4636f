package com.jalmevel.game

import android.app.Application
import android.os.Looper
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.page_cycle.PageListen
import com.jalmevel.stub.PlatformServer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the stand-in platform server on the manifest port (once per JVM), empties its store, and
 * makes sure the SDK is set up for this test's Application: Robolectric keeps statics but makes a
 * new Application per test, so Agent.init (run once) runs again when PageListen's hooks are missing.
 */
fun platformServer() {
    PlatformServer.start()
    PlatformServer.reset()
    val app = RuntimeEnvironment.getApplication()
    val callbacks = Application::class.java.getDeclaredField("mActivityLifecycleCallbacks").apply { isAccessible = true }
    if ((callbacks.get(app) as List<*>).none { it!!.javaClass.name.startsWith(PageListen::class.java.name) }) {
        Agent::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(null, false)
        PageListen::class.java.getDeclaredField("isInit").apply { isAccessible = true }.setBoolean(PageListen.get(), false)
        Agent.init()
    }
}

/** Runs the main looper, and its clock, until [cond] holds; fails after 15 s. */
fun idleUntil(what: String, cond: () -> Boolean) {
    val end = System.currentTimeMillis() + 15000
    while (!cond()) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        if (System.currentTimeMillis() > end) fail("timed out: $what")
        Thread.sleep(20)
    }
}
