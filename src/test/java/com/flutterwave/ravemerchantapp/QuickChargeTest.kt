/*
 * Tests the quick-charge keypad on the vending screen. keypad() signs in, builds the activity, and
 * returns a lookup that clicks every view except the amount display. Digits build a comma-grouped
 * amount. ENTER then either starts the scan screen with the plain total and saves it, or refuses
 * with a toast and starts nothing.
 */
package com.flutterwave.ravemerchantapp

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

class QuickChargeTest : AppTest() {
    private fun keypad(): (Int) -> TextView {
        signIn()
        val a = Robolectric.buildActivity(VendActivity::class.java).setup().get()
        waitUntil { true }
        return { id: Int -> a.findViewById<TextView>(id).also { if (id != R.id.amountTv) it.performClick() } }
    }

    @Test
    fun enterOpensScanWithTheTotal() {
        val key = keypad()
        assertEquals("NGN 0.00", key(R.id.amountTv).hint.toString())
        listOf(R.id.num1, R.id.num2, R.id.num5, R.id.num0).forEach { key(it) }
        assertEquals("1,250", key(R.id.amountTv).text.toString())
        // on the default small screen the amount keeps some height above a keypad and ENTER that fit
        val amount = key(R.id.amountTv)
        val enter = amount.rootView.findViewById<View>(R.id.enterBtn)
        val at = IntArray(2).also { enter.getLocationOnScreen(it) }
        assertTrue(amount.isShown && amount.height > 0 && at[1] + enter.height <= amount.rootView.height)
        val scan = shadowOf(key(R.id.enterBtn).context as VendActivity).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, scan.component!!.className)
        // The extra and the saved total both carry bare digits, without the grouping commas shown
        // on screen.
        assertEquals("1250", scan.getStringExtra("total"))
        assertEquals("1250", prefs.fetchCurrentTotal())
    }

    @Test
    fun noAmountZeroOrTooLongIsRefused() {
        val key = keypad()
        val a = key(R.id.amountTv).context as VendActivity
        // Toasts are reset before each ENTER so the asserted text comes from this press; nothing
        // may start.
        fun enterRefused(vararg keys: Int) {
            keys.forEach { key(it) }
            ShadowToast.reset()
            key(R.id.enterBtn)
            assertEquals("Enter a valid amount", ShadowToast.getTextOfLatestToast())
            assertEquals(null, shadowOf(a).nextStartedActivity)
        }
        enterRefused()
        enterRefused(R.id.num0, R.id.num0)
        // Pressing delete more times than there are digits leaves the field empty instead of
        // failing.
        key(R.id.numDel); key(R.id.numDel); key(R.id.numDel)
        assertEquals("", key(R.id.amountTv).text.toString())
        // ten digits past Int.MAX_VALUE; an eleventh key is dropped
        enterRefused(R.id.num3, *IntArray(10) { R.id.num0 })
        // 3 followed by nine zeros is 3,000,000,000, which is above 2,147,483,647, so ENTER
        // refuses it and no total is saved.
        assertEquals("3,000,000,000", key(R.id.amountTv).text.toString())
        assertEquals(null, prefs.fetchCurrentTotal())
    }
}
