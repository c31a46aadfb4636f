package com.jalmevel.game.example

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.Button
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.utils.doPost
import com.jalmevel.stub.PlatformServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

/**
 * The example's start: runs the stand-in server and the example game under Robolectric, presses each
 * button and saves a screenshot of every screen it opens (-Dscreens.dir, default ./screens).
 * Run: mvn test -Dtest=ScreensTour
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h450dp-land")
class ScreensTour {
    private val dir = File(System.getProperty("screens.dir") ?: "screens").apply { mkdirs() }
    private var count = 0

    @Test
    fun tour() {
        PlatformServer.start()
        val game = Robolectric.buildActivity(ExampleActivity::class.java).setup()
        settle()
        shot(game.get(), "game")
        open(game.get(), "Login")
        logIn()
        game.pause().resume()
        settle()
        shot(game.get(), "game-logged-in")
        for (button in listOf("User centre", "Service centre", "Pay", "Role info", "Float", "Logout")) {
            game.pause().resume()
            settle()
            open(game.get(), button)
        }
    }

    /** Presses [button]; shoots the screen it starts (or the game with its toast or dialog). */
    private fun open(game: Activity, button: String) {
        val name = button.lowercase().replace(' ', '-')
        val views = ArrayList<View>()
        game.window.decorView.findViewsWithText(views, button, View.FIND_VIEWS_WITH_TEXT)
        views.filterIsInstance<Button>().first().performClick()
        settle()
        val intent = shadowOf(game).nextStartedActivity
        if (intent == null) {
            shot(game, name)
            return
        }
        @Suppress("UNCHECKED_CAST")
        val screen = Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup()
        settle()
        shot(screen.get(), name)
        screen.pause().stop().destroy()
    }

    /** Signs in an account of the stand-in, as the login screen does. */
    private fun logIn() {
        if (PlatformServer.ACCOUNTS.byUser("player") == null) PlatformServer.ACCOUNTS.create("player", "pw")
        var done = false
        doPost("/kkland", listOf("user" to "player", "pass" to "pw"))
            .forRequest(mContext = null, mParse = ModelParse(AuthUser::class.java)) {
                AgentSp.saveLogInUser(it.model)
                done = true
            }
        val end = System.currentTimeMillis() + 10000
        while (!done && System.currentTimeMillis() < end) settle(200)
    }

    /** Lets replies from the stand-in arrive and the main looper (and its clock) run. */
    private fun settle(millis: Long = 1500) {
        val end = System.currentTimeMillis() + millis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(50)
        }
    }

    private fun shot(activity: Activity, name: String) {
        save(activity.window.decorView, name)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) save(dialog.window!!.decorView, "$name-dialog")
    }

    private fun save(view: View, name: String) {
        if (view.width == 0 || view.height == 0) return
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File(dir, "%02d-%s.png".format(++count, name))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: $file")
    }
}
