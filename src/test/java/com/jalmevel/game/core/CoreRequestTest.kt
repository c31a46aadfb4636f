/*
 * Robolectric tests of the SDK's request layer against PlatformServer. They cover session refresh
 * and forced logout, HTTP error text, image upload, signing and encryption of fields, opening a
 * file, log contents, garbage collection, and loaders when requests overlap. post sends a path
 * through doPost and forRequest, then drives the main looper until its FuelResult arrives. signIn
 * saves a user whose token is encrypted with the SDK's own MD5Util and ApiCrypter.
 */
package com.jalmevel.game.core

import android.app.Activity
import android.app.Application
import android.os.Looper
import com.blankj.utilcode.util.DeviceUtils
import com.github.kittinunf.fuel.Fuel
import com.github.kittinunf.fuel.core.requests.isCancelled
import com.blankj.utilcode.util.NetworkUtils
import com.google.gson.Gson
import com.jalmevel.game.R
import com.jalmevel.game.agent.Agent
import com.jalmevel.game.idleUntil
import com.jalmevel.game.platformServer
import com.jalmevel.game.supers.agent_assiter.FuelResult
import com.jalmevel.game.supers.agent_assiter.ModelParse
import com.jalmevel.game.supers.agent_assiter.forRequest
import com.jalmevel.game.supers.agent_assiter.forRequestString
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.models.PlayConsBean
import com.jalmevel.game.supers.utils.ApiCrypter
import com.jalmevel.game.supers.utils.MD5Util
import com.jalmevel.game.utils.GFileUtils
import com.jalmevel.game.utils.GameParamEncrypt
import com.jalmevel.game.utils.UploadImgUtil
import com.jalmevel.game.utils.doPost
import com.jalmevel.game.utils.onGameEncrypt
import com.jalmevel.stub.PlatformServer
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertArrayEquals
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
import org.robolectric.shadows.ShadowLog
import java.io.File
import java.lang.ref.WeakReference
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch

@RunWith(RobolectricTestRunner::class)
class CoreRequestTest {

    @Before
    fun setUp() {
        platformServer()
        // exitLogin runs after the server reset, so every test starts logged out and only signIn
        // gives it a session.
        AgentSp.exitLogin()
    }

    private fun <T : Any> post(path: String, parse: ModelParse<T>): FuelResult<T> {
        var result: FuelResult<T>? = null
        doPost(path).forRequest(parse) { result = it }
        // forRequest delivers its result through the main looper, so idleUntil must run the looper
        // until result is set.
        idleUntil(path) { result != null }
        return result!!
    }

    /** Saves [account] as the logged-in user, with the login reply's token encrypted for this device as AuthUser.refreshToken reads it. */
    private fun signIn(account: PlatformServer.Account): AuthUser {
        // The key is the reversed MD5 of game id plus device id. The IV is characters 10 to 25 of
        // the reversed MD5 of the game key.
        val key = MD5Util.toMd5(Agent.configurator.gameId + DeviceUtils.getUniqueDeviceId()).reversed()
        val iv = MD5Util.toMd5(Agent.configurator.gameKey).reversed().substring(10, 26)
        return AuthUser(tk = ApiCrypter.encrypt(account.token, key, iv), userid = account.uid).also { AgentSp.saveLogInUser(it) }
    }

    @Test
    fun sessionRefreshReturnsTheUserAndAnUnknownTokenLogsOut() {
        val account = PlatformServer.ACCOUNTS.create("core", "pw")
        signIn(account)

        val ok = post("/kkidentifier", ModelParse(AuthUser::class.java))
        assertTrue(ok.isSuccess())
        assertEquals(account.uid, ok.model!!.userid)
        assertEquals(account.token, ok.model!!.token)

        // Changing the token on the server makes the saved one unknown. The next refresh gets a
        // 400 with the session-expired message, and the SDK clears the login.
        account.token = "replaced-elsewhere"
        val failed = post("/kkidentifier", ModelParse(AuthUser::class.java))
        assertFalse(failed.isSuccess())
        assertEquals(400, failed.e!!.code)
        assertEquals("Your session has expired, please sign in again", failed.e!!.message)
        assertTrue(AgentSp.isLoginOut())
    }

    @Test
    fun httpErrorBecomesItsMessage() {
        val failed = post("/kkno-such-path", ModelParse(PlayConsBean::class.java))
        assertFalse(failed.isSuccess())
        assertEquals(404, failed.e!!.code)
        // The expected text depends on whether the test machine reports a network, since each case
        // maps to a different string.
        val text = if (NetworkUtils.isAvailable()) R.string.g_base_not_found else R.string.g_base_str_not_network
        assertEquals(Agent.context.getString(text), failed.e!!.message)
    }

    @Test
    fun uploadedPictureComesBackUnderItsUrl() {
        val picture = File.createTempFile("shot", ".png").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        var urls: List<String>? = null
        UploadImgUtil.instance.onUploadImg(Agent.context, listOf(picture.path), null) { urls = it }
        idleUntil("/kkimagesUpload") { urls != null }
        assertEquals(1, urls!!.size)
        // The returned URL is fetched directly and must serve back the same four bytes that were
        // uploaded.
        assertArrayEquals(picture.readBytes(), URL(urls!![0]).readBytes())
    }

    @Test
    fun requestIsSignedAndEncryptedForTheGame() {
        val fields = "/kkdeploy".onGameEncrypt(listOf("page" to 2)).associate { (name, value) ->
            // the tag sits in the letters after the game id, counted from the end by the last digit
            val letters = name.removePrefix(Agent.configurator.gameId).dropLast(1)
            // For a name gameId + "abgd1", letters is "abgd" and index 4 - 1 - 1 = 2 gives the tag
            // "g".
            letters[letters.length - 1 - name.last().digitToInt()].toString() to value.toString()
        }
        assertEquals(Agent.configurator.gameId, fields["g"])
        // d is decrypted with the key and IV the SDK uses: the MD5 of the game key, and characters
        // 4 to 19 of the MD5 of the game id.
        val json = ApiCrypter.decrypt(
            fields["d"], MD5Util.toMd5(Agent.configurator.gameKey), MD5Util.toMd5(Agent.configurator.gameId).substring(4, 20)
        )
        @Suppress("UNCHECKED_CAST")
        val data = Gson().fromJson(json, Map::class.java) as Map<String, String>
        // Every value is sent as a string, so the integer 2 comes back as "2".
        assertEquals("2", data["page"])
        assertFalse(data.containsKey("key") || data.containsKey("action") || data.containsKey("game"))
        // The signature was taken before action, key and game were removed, so they are added back
        // before PlatformServer.sign recomputes it.
        val signed = data + mapOf("action" to "/kkdeploy", "key" to Agent.configurator.gameKey, "game" to Agent.configurator.gameId)
        assertEquals(PlatformServer.sign(signed), fields["s"])
    }

    @Test
    fun openingAFileNoAppViewsStartsNothing() {
        val app = Agent.context as Application
        // checkActivities(true) makes Robolectric check that a started intent resolves. With no
        // app for the text file, openFile must start nothing.
        shadowOf(app).checkActivities(true)
        GFileUtils.openFile(File(app.filesDir, "notes.txt").apply { writeText("notes") })
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun savedUserAndEncryptedFieldsLeaveNoCredentialInTheLog() {
        val account = PlatformServer.ACCOUNTS.create("core", "pw")
        val user = signIn(account)
        // Field encryption and a signed-in refresh both run before the log is scanned for the
        // saved token, the raw token and the game key.
        GameParamEncrypt().onEncrypt("/kkdeploy", mapOf("page" to 2))
        assertTrue(post("/kkidentifier", ModelParse(AuthUser::class.java)).isSuccess())
        val secrets = listOf(user.tk!!, account.token, Agent.configurator.gameKey)
        assertEquals(emptyList<String>(), ShadowLog.getLogs().map { it.msg.orEmpty() }.filter { m -> secrets.any { m.contains(it) } })
    }

    @Test
    fun encryptedFieldsOutliveAGarbageCollection() {
        val fields = GameParamEncrypt().onEncrypt("/kkdeploy", mapOf("page" to 2))
        val probe = WeakReference(Any())
        // The weak reference is cleared only by a collection, so the loop ensures at least one GC
        // has run before the fields are counted.
        while (probe.get() != null) System.gc()
        assertEquals(3, fields.size)
    }

    @Test
    fun aRequestThatEndsLeavesAnotherWithALoaderInFlight() {
        val answer = CountDownLatch(1)
        // A local server on a free port holds /slow until the latch opens, keeping the first
        // request in flight while the other one ends.
        val slow = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/slow") { exchange ->
                answer.await()
                val body = """{"code":200,"extend":"","data":"done"}""".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong())
                exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        try {
            val screen = Robolectric.buildActivity(Activity::class.java).setup().get()
            var slowResult: FuelResult<String>? = null
            val request = Fuel.get("http://127.0.0.1:${slow.address.port}/slow")
            // Passing the activity gives this request a loader of its own.
            request.forRequestString(screen) { slowResult = it }
            // another request (no loader of its own) ends while the first one's loader shows
            post("/kkdeploy", ModelParse(PlayConsBean::class.java))
            shadowOf(Looper.getMainLooper()).idle()
            // The latch opens only after this check, so the later success shows the first request
            // was never cut short.
            assertFalse(request.isCancelled)
            answer.countDown()
            idleUntil("/slow") { slowResult != null }
            assertTrue(slowResult!!.isSuccess())
        } finally {
            // Counting down again in finally frees the handler thread if an assertion failed
            // first, so stop can end the server.
            answer.countDown()
            slow.stop(0)
        }
    }
}
