/*
 * Drives the user centre's exchange tab under Robolectric against the in-process PlatformServer.
 * Each test seeds server records, opens HandoutActivity on page index 3, and reads the outcome
 * back from the record table's rows, the shown toasts and the server's "exchangeOrders" records.
 * setUp must run first: it creates an account and saves a logged-in AuthUser whose token is
 * AES-encrypted with a key tied to the device id, and the screens read that saved user.
 * Asynchronous work is awaited by polling in waitUntil, which advances the main looper through
 * settle and fails after 15 seconds. Touch drags on the refresh layout imitate the user's
 * pull-to-load-more and pull-to-refresh gestures.
 */
package com.jalmevel.game.exchange

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.bin.david.form.core.SmartTable
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.GsonUtils
import com.jalmevel.game.R
import com.jalmevel.game.album.ui.AlbumFragment
import com.jalmevel.game.direct.handout.HandoutActivity
import com.jalmevel.game.direct.handout.sub_page.charge.ChargeFragment
import com.jalmevel.game.direct.handout.sub_page.charge.bean.StoreExChangeTab
import com.jalmevel.game.supers.models.AgentSp
import com.jalmevel.game.supers.models.AuthUser
import com.jalmevel.game.supers.views.SmartTableFrame
import com.jalmevel.stub.Json
import com.jalmevel.stub.PlatformServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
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
class ExchangeTest {
    /**
     * Application used for Intents, the content resolver, string lookups and the shadow that
     * records shown toasts.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Uid of the account created in setUp; seeded orders carry it so that this user's record list
     * returns them.
     */
    private lateinit var uid: String

    @Before
    fun setUp() {
        // start comes before reset, and both come before the account is created, so every test
        // builds its account on a freshly reset server.
        PlatformServer.start()
        PlatformServer.reset()
        val a = PlatformServer.ACCOUNTS.create("buyer", "pw")
        uid = a.uid
        // Encryption key: the md5 of GAME_ID joined with this device's id, with its characters
        // reversed, so the token below is bound to the device id the SDK reads.
        val key = PlatformServer.md5(PlatformServer.GAME_ID + DeviceUtils.getUniqueDeviceId()).reversed()
        // IV: the md5 of GAME_KEY reversed, keeping characters 10 up to 26, which is 16
        // characters.
        val iv = PlatformServer.md5(PlatformServer.GAME_KEY).reversed().substring(10, 26)
        // Only token and uid are written; the token is the account's server token encrypted with
        // the key and IV above.
        val json = Json.write(Json.obj("token", PlatformServer.aes(true, a.token, key, iv), "uid", a.uid))
        // Goes through Gson so the saved AuthUser is built the same way as one parsed from a
        // server answer.
        AgentSp.saveLogInUser(GsonUtils.fromJson(json, AuthUser::class.java))
    }

    /**
     * Checks cond first, so a condition that already holds returns without idling; otherwise each
     * round settles the looper, checks the 15000 ms deadline and sleeps 20 ms so background
     * request threads can finish.
     */
    private fun waitUntil(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!cond()) {
            settle()
            if (System.currentTimeMillis() > end) fail("timed out: $what")
            Thread.sleep(20)
        }
    }

    /** Runs the main looper's due work and frames (layout after adapter changes). */
    private fun settle() {
        // Each call moves the paused clock 50 ms forward, so repeated calls inside waitUntil also
        // let delayed posts run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
    }

    /**
     * Depth-first over added fragments only, checking each fragment before its children, and
     * returns the first match; null when none is added.
     */
    private fun <T> find(fm: FragmentManager, type: Class<T>): T? {
        for (f: Fragment in fm.fragments) {
            if (type.isInstance(f) && f.isAdded) return type.cast(f)
            if (f.isAdded) find(f.childFragmentManager, type)?.let { return it }
        }
        return null
    }

    /** The exchange tab of the user centre. */
    private fun openExchange(): HandoutActivity = Robolectric.buildActivity(
        HandoutActivity::class.java, Intent(app, HandoutActivity::class.java).putExtra("mPageIndex", 3)
    ).setup().get()

    /**
     * The SmartTableFrame holds its SmartTable as child 0; the generic cast cannot be checked,
     * hence the suppression. The result is the table's live data list.
     */
    @Suppress("UNCHECKED_CAST")
    private fun rows(activity: HandoutActivity): List<StoreExChangeTab> =
        (activity.findViewById<SmartTableFrame<*>>(R.id.mTable).getChildAt(0) as SmartTable<StoreExChangeTab>).data

    /**
     * Sends DOWN at fromY, ten MOVE events 10 ms apart at evenly spaced heights, then UP at 200
     * ms, all at x 50; for 300 to 0 the moves land at 270, 240 and so on down to 0, an upward
     * swipe that asks for the next page, while 10 to 2000 pulls down to refresh.
     */
    private fun drag(v: View, fromY: Float, toY: Float) {
        val t = SystemClock.uptimeMillis()
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, fromY, 0))
        for (i in 1..10) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 50f, fromY + (toY - fromY) * i / 10, 0))
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50f, toY, 0))
        // Lets the layout and any callbacks posted by the gesture run before the caller checks.
        settle()
    }

    /**
     * Text of every toast shown so far whose view is a TextView; toasts with any other view are
     * dropped by mapNotNull.
     */
    private fun toasts(): List<String> =
        shadowOf(app).shownToasts.mapNotNull { (it.view as? android.widget.TextView)?.text?.toString() }

    /**
     * The server's live list of exchange orders: adding to it seeds data for the next request, and
     * reading it shows submitted orders.
     */
    private fun orders() = PlatformServer.records("exchangeOrders")

    private fun openCharge(activity: HandoutActivity): ChargeFragment {
        // The apply button's label reads "Apply for recharge" once the record list screen is in
        // place; a missing view yields null and keeps waiting.
        waitUntil("record list") { activity.findViewById<View>(R.id.main_apply_order)?.let { (it as android.widget.TextView).text == "Apply for recharge" } == true }
        activity.findViewById<View>(R.id.main_apply_order).performClick()
        var charge: ChargeFragment? = null
        // The loop exits only once a ChargeFragment is found and its amount grid has a holder at
        // position 1, so at least two amounts are laid out and the returned charge is never null.
        waitUntil("money grid") {
            charge = find(activity.supportFragmentManager, ChargeFragment::class.java)
            (charge?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewHolderForAdapterPosition(1)) != null
        }
        return charge!!
    }

    private fun grid(charge: ChargeFragment) = charge.requireView().findViewById<RecyclerView>(R.id.mRecyclerView)

    @Test
    fun recordList_pagesRefreshesAndStopsAtTheEnd() {
        // Twelve orders CZ1 to CZ12 with status i % 3 and money such as "30000 VND" for i = 3.
        for (i in 1..12) {
            orders().add(Json.obj("uid", uid, "order_sn", "CZ$i", "add_time", "2026-12-0$i", "transfer_name", "Bank transfer",
                "money", "${i}0000 VND", "status", i % 3, "status_name", "S$i"))
        }
        val activity = openExchange()
        // Pages hold 10 rows, so the first load stops at 10 of the 12.
        waitUntil("first page") { rows(activity).size == 10 }
        // Newest first: the last order inserted comes first.
        assertEquals("CZ12", rows(activity)[0].order)
        // Row 1 is CZ11, whose status is 11 % 3 = 2.
        assertEquals(2, rows(activity)[1].status?.status)
        val refresh = activity.findViewById<View>(R.id.refreshLayout)

        // The second page brings the two remaining orders, 12 rows in all, ending with the oldest,
        // CZ1.
        drag(refresh, 300f, 0f)
        waitUntil("second page") { rows(activity).size == 12 }
        assertEquals("CZ1", rows(activity)[11].order)

        // page 3 is empty: the rows stay and paging stops
        drag(refresh, 300f, 0f)
        // Real-time sleeps give any request thread time to answer, since settle only advances the
        // main looper's clock.
        Thread.sleep(500)
        drag(refresh, 300f, 0f)
        Thread.sleep(500)
        settle()
        assertEquals(12, rows(activity).size)

        // a pull from the top reloads page 1 and paging works again
        orders().add(Json.obj("uid", uid, "order_sn", "CZ13", "add_time", "2026-12-13", "transfer_name", "Bank transfer",
            "money", "130000 VND", "status", 0, "status_name", "S13"))
        // A downward pull reloads page 1, which now starts with the new CZ13 and holds 10 of the
        // 13 orders.
        drag(refresh, 10f, 2000f)
        waitUntil("refreshed first page") { rows(activity).size == 10 && rows(activity)[0].order == "CZ13" }
        drag(refresh, 300f, 0f)
        // The next page adds the remaining 3, which shows that paging left its end state after the
        // refresh.
        waitUntil("second page again") { rows(activity).size == 13 }
    }

    @Test
    fun recharge_withPickedProofImage_appearsInTheRecordList() {
        // a picture in the device's MediaStore (Robolectric's media provider)
        val uri = app.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, "proof.png")
            put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
            put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/Camera")
        })!!
        // The DATA column gives the file path the provider assigned to the row.
        val path = app.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)!!
            .use { it.moveToFirst(); it.getString(0) }
        // Parent folders are made first so the write can create the file; the bytes give the
        // picture some content.
        File(path).apply { parentFile?.mkdirs() }.writeBytes(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10, 1, 2, 3))
        // Granted up front so the album opens without a permission prompt.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        val activity = openExchange()
        val charge = openCharge(activity)
        val handOver = charge.requireView().findViewById<View>(R.id.mHandOver)
        // the first amount is chosen, but no proof yet
        assertFalse(handOver.isSelected)

        // Proof-image slot list; it appears after the charge page lays out, so it is looked up
        // inside the wait.
        var slots: RecyclerView? = null
        waitUntil("proof slots") {
            slots = charge.view?.findViewById(R.id.mImageLs)
            slots?.findViewHolderForAdapterPosition(0) != null
        }
        // taps the slot and picks the album's first picture
        fun pick(slot: Int) {
            waitUntil("slot $slot") { slots!!.findViewHolderForAdapterPosition(slot) != null }
            // Tapping the slot's picture view opens the album.
            slots!!.findViewHolderForAdapterPosition(slot)!!.itemView.findViewById<View>(R.id.my_send_issue_pic).performClick()
            var album: AlbumFragment? = null
            settle()
            // Ready once an AlbumFragment is added and its first picture's check view is laid out.
            waitUntil("album") {
                album = find(activity.supportFragmentManager, AlbumFragment::class.java)
                album?.view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.findViewHolderForAdapterPosition(0)
                    ?.itemView?.findViewById<View>(R.id.albumChecked) != null
            }
            // Checks the first picture, then confirms with mCheckItemTextView; the settle
            // afterwards lets the choice reach the charge page.
            album!!.requireView().findViewById<RecyclerView>(R.id.mRecyclerView).findViewHolderForAdapterPosition(0)!!
                .itemView.findViewById<View>(R.id.albumChecked).performClick()
            album!!.requireView().findViewById<View>(R.id.mCheckItemTextView).performClick()
            settle()
        }
        pick(0)
        // With an amount preselected and a proof placed, the submit button turns selected.
        assertTrue(handOver.isSelected)
        // cleared, the slots are all empty again and the same picture can be placed anew
        charge.mFooterViewHolder!!.clear()
        // Clearing the footer removes the proof, so the button is deselected again.
        assertFalse(handOver.isSelected)
        pick(1)
        assertTrue(handOver.isSelected)

        // Submitting uploads the proof and sends the order; the success toast marks the end.
        handOver.performClick()
        waitUntil("order sent") { app.getString(R.string.agent_send_success) in toasts() }
        // single() also checks that exactly one order reached the server.
        val order = orders().single()
        // "20000 VND" is the amount that was preselected when the charge page opened.
        assertEquals("20000 VND", order["money"])
        // The order's pic field holds the uploaded image's location, which contains "/kkimages/".
        assertTrue(order["pic"].toString().contains("/kkimages/"))
        waitUntil("order in the list") { rows(activity).size == 1 }
        assertEquals(order["order_sn"], rows(activity)[0].order)
        // A new order is listed with the status text "Waiting".
        assertEquals("Waiting", rows(activity)[0].status?.text)
    }

    @Test
    fun submit_withoutAnAmount_isRefusedBeforeUploading() {
        val activity = openExchange()
        val charge = openCharge(activity)
        // tapping the preselected amount takes it away again
        settle()
        // Tapping the preselected first amount deselects it, leaving no amount chosen.
        grid(charge).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        settle()
        val handOver = charge.requireView().findViewById<View>(R.id.mHandOver)
        assertFalse(handOver.isSelected)
        handOver.performClick()
        settle()
        // Without an amount the submit is refused at once with the agent_game_leve message.
        assertTrue(app.getString(R.string.agent_game_leve) in toasts())
        // The short wait leaves time for any upload or order request to reach the server, so the
        // empty list shows that none was sent.
        Thread.sleep(300)
        settle()
        assertTrue(orders().isEmpty())
    }

    @Test
    fun recordList_failedLoadMoreAndRefreshCanBeTakenAgain() {
        // Twelve orders, all with status 0, give a second page of two rows.
        for (i in 1..12) orders().add(Json.obj("uid", uid, "order_sn", "CZ$i", "add_time", "2026-12-0$i", "transfer_name", "Bank transfer",
            "money", "${i}0000 VND", "status", 0, "status_name", "S$i"))
        val activity = openExchange()
        waitUntil("first page") { rows(activity).size == 10 }
        val refresh = activity.findViewById<ViewGroup>(R.id.refreshLayout)

        // page 2 fails once, then comes on the next push
        PlatformServer.records("tranPayListDown").add(Json.obj())
        drag(refresh, 300f, 0f)
        waitUntil("failure toast") { "Service busy" in toasts() }
        // With the record cleared, the retried load succeeds, so the failure did not stop paging.
        PlatformServer.records("tranPayListDown").clear()
        drag(refresh, 300f, 0f)
        waitUntil("second page") { rows(activity).size == 12 }

        // a failed refresh ends: the header is back to its pull text
        PlatformServer.records("tranPayListDown").add(Json.obj())
        // Adding the record again makes the refresh fail in the same way.
        drag(refresh, 10f, 2000f)
        // The refresh layout's first child is its header TextView; its text returning to
        // agent_refresh_pull shows the failed refresh still ended.
        waitUntil("refresh ended") { (refresh.getChildAt(0) as TextView).text == activity.getString(R.string.agent_refresh_pull) }
    }
}
