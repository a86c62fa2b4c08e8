/*
 * Tests paying by NFC card. charge builds the scan screen with a total. tap delivers a
 * tag-discovered intent whose id bytes come from a hex string. payWith answers the PIN screen the
 * scan opens by building EnterPinActivity and handing its result back. success waits for the
 * SuccessActivity intent, and the TxTest helpers then check what the server recorded.
 */
package com.flutterwave.ravemerchantapp

import android.app.Activity
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.nfc.NfcAdapter
import android.support.v7.widget.Toolbar
import android.view.View
import com.flutterwave.ravemerchantapp.db.RaveDb
import com.flutterwave.ravemerchantapp.responses.CartItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

class ScanTest : AppTest() {
    private fun Activity.text(id: Int) = window.decorView.text(id)
    private val toast get() = ShadowToast.getTextOfLatestToast()

    private fun pin(keys: String, i: Intent? = null): Intent {
        val a = buildActivity(EnterPinActivity::class.java, i).setup().get()
        // '<' presses the back key; any other character is looked up as a view id named btn plus
        // that character, so keys must be characters with such ids.
        keys.forEach { a.findViewById<View>(if (it == '<') R.id.btn_back else app.resources.getIdentifier("btn$it", "id", app.packageName))!!.performClick() }
        assertEquals(RESULT_OK, shadowOf(a).resultCode)
        return shadowOf(a).resultIntent
    }

    private fun charge(total: String): Pair<ActivityController<ScanActivity>, ScanActivity> {
        val c = buildActivity(ScanActivity::class.java, Intent(app, ScanActivity::class.java).putExtra("total", total)).setup()
        waitUntil { true }
        return c to c.get()
    }

    /**
     * Each pair of hex characters becomes one byte, so an 8-character string gives a 4-byte id.
     */
    private fun tap(c: ActivityController<ScanActivity>, hex: String) = c.newIntent(Intent(NfcAdapter.ACTION_TAG_DISCOVERED)
        .putExtra(NfcAdapter.EXTRA_ID, hex.chunked(2).map { it.toInt(16).toByte() }.toByteArray()))

    /** Taps Tunde's card and answers the PIN screen it opens with [keys]. */
    private fun payWith(c: ActivityController<ScanActivity>, keys: String) {
        val scan = c.get()
        tap(c, "04a1b2c3")
        // Peeks without consuming so polling leaves the request in place for the line that takes
        // it below.
        waitUntil { shadowOf(scan).peekNextStartedActivityForResult() != null }
        assertEquals("Tunde Bello", toast)
        val req = shadowOf(scan).nextStartedActivityForResult
        assertEquals(419, req.requestCode)
        assertEquals(EnterPinActivity::class.java.name, req.intent.component!!.className)
        // Hands the PIN screen's OK result back to the scan screen as though that screen had
        // finished.
        shadowOf(scan).receiveResult(req.intent, RESULT_OK, pin(keys, req.intent))
    }

    private fun success(scan: ScanActivity): Activity {
        var i: Intent? = null
        // Intents for other activities are skipped, and a SuccessActivity intent found on an
        // earlier poll is kept.
        waitUntil { i = shadowOf(scan).nextStartedActivity?.takeIf { it.component!!.className == SuccessActivity::class.java.name } ?: i; i != null }
        return buildActivity(SuccessActivity::class.java, i).setup().get()
    }

    /**
     * Counts through the open helper rather than the DAO, on whichever thread calls it.
     */
    private fun cartRows() = RaveDb.getDatabase(app).openHelper.readableDatabase.query("SELECT * FROM Cart").use { it.count }

    @Test
    fun enterPinKeysAndBack() = assertEquals("1245", pin("123<45").getStringExtra("pin"))

    @Test
    fun chargeKnownCardWithPin() {
        signIn()
        val dao = RaveDb.getDatabase(app).daoAccess()
        // Three cart rows, two with the same name, are written on a joined thread before the scan
        // screen exists.
        Thread { listOf("Jollof rice" to "500", "Jollof rice" to "500", "Suya" to "250").forEach { dao.insertCartItem(CartItem(it.first, it.first, it.second, "", 1)) } }.apply { start(); join() }
        val (c, scan) = charge("1250")
        assertEquals("₦1,250.00", scan.text(R.id.amountTv))
        assertEquals("Ada's Kitchen", scan.findViewById<Toolbar>(R.id.toolbar)!!.title)
        payWith(c, "1111")
        // 18.75 is 1.5% of 1250; the fee line is already set when the first PIN result is handed
        // back.
        assertEquals("including a transaction fee of ₦18.75", scan.text(R.id.feeTv))
        // The server refuses the first PIN, and its message reaches the user as a toast. A second
        // tap then starts a fresh attempt.
        waitUntil { toast == "Incorrect PIN" }
        payWith(c, "1234")
        assertEquals("Your payment of NGN1,250 was successful!", success(scan).text(R.id.successMsgTV))
        assertEquals("1,250", Utils.formatAmount("1,250"))
        // The cart is emptied after a successful payment.
        waitUntil { cartRows() == 0 }
        val (_, rv) = openTx()
        // 26 in total; row 1 is the newest transaction, under the date header at row 0.
        assertEquals(26, (rv.adapter as TxRecyclerAdapter).pageInfo!!.total)
        assertEquals("NGN1,250.00", rv.row(1).text(R.id.amountTv))
        // Both jollof cart rows collapse into one name, and each word is capitalised.
        assertEquals("Jollof Rice, Suya", rv.row(1).text(R.id.paymentType))
    }

    @Test
    fun shortTagIgnoredAndUnknownCardToasts() {
        signIn()
        val (c, scan) = charge("1250")
        // This id starts no lookup, so resolvingLd never gets a value.
        tap(c, "04a1b2c3d4e5f6")
        waitUntil { true }
        assertNull(scan.vm.resolvingLd.value)
        // An unknown card yields the server's 404 message as a toast. Resolving then ends false,
        // no PIN screen opens and the fee line stays empty.
        tap(c, "0badcafe")
        waitUntil { toast != null }
        assertEquals("Card not found", toast)
        waitUntil { scan.vm.resolvingLd.value == false }
        assertNull(shadowOf(scan).peekNextStartedActivityForResult())
        assertEquals("", scan.text(R.id.feeTv))
    }

    @Test
    fun quickChargeWithEmptyCartRecordsNoItems() {
        signIn()
        val (c, scan) = charge("800")
        payWith(c, "1234")
        success(scan)
        val (a, rv) = openTx()
        assertEquals("", rv.row(1).text(R.id.paymentType))
        val d = openDetails(a, rv, 1)
        // 12.00 is 1.5% of 800; with an empty cart no item names are recorded, so the details
        // screen hides its items label.
        assertEquals("NGN 12.00", d.text(R.id.feesTv))
        assertEquals(View.GONE, d.findViewById<View>(R.id.itemsLabelTv)!!.visibility)
    }
}
