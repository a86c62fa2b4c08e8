package com.flutterwave.ravemerchantapp

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.os.Looper
import android.support.design.widget.BottomSheetBehavior
import android.support.v7.app.AlertDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.flutterwave.ravemerchantapp.responses.Product
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

class CartTest : AppTest() {
    /** The merchant's inventory, Tea (150) and Bread (300), added through the app. */
    private fun stock(): Map<String, Product> {
        // Signs in first, so the login and merchant id are stored before any store call.
        signIn()
        val store = StoreViewModel(app)
        store.addToInventory("Tea", "150"); store.addToInventory("Bread", "300")
        store.fetchItemsFromRave()
        waitUntil { store.storeLd.value?.size == 2 }
        // associateBy keeps the last product of a given name, so names must be unique here.
        return store.storeLd.value!!.associateBy { it.product_name }
    }

    private fun Activity.rv() = findViewById<RecyclerView>(R.id.recyclerView)
    private fun rows(rv: RecyclerView): List<String> {
        // Runs 20 ms of main-looper work first so adapter updates are laid out before children are
        // read; sorting removes any dependence on row order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.title).text.toString() }.sorted()
    }
    /**
     * Clicks the first visible row whose title starts with name, so "Tea" matches "Tea - 2";
     * throws if none is visible.
     */
    private fun tap(rv: RecyclerView, name: String) =
        (0 until rv.childCount).map { rv.getChildAt(it) }.first { it.findViewById<TextView>(R.id.title).text.startsWith(name) }.performClick()
    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun currentSale(vararg names: String): Activity {
        val items = stock()
        val store = StoreViewModel(app)
        // Each call adds one unit, so naming Tea twice gives Tea a quantity of 2.
        names.forEach { store.onProductSelectedVend(items[it]!!) }
        return Robolectric.buildActivity(CurrentSaleActivity::class.java).setup().get()
    }

    @Test
    fun currentSaleChangesQuantitiesClearsAndCharges() {
        val a = currentSale("Tea", "Tea", "Bread")
        val sheet = BottomSheetBehavior.from(a.findViewById<View>(R.id.bottom_sheet_layout))
        // Tea twice and Bread once: 2 x 150 + 300 = 600.
        waitUntil { rows(a.rv()) == listOf("Bread - 1", "Tea - 2") }
        assertEquals("Charge NGN600.00", a.text(R.id.doneBtn))
        // Opens Tea's sheet, saves qty and checks the toast, then waits for the list, the charge
        // label and the collapsed sheet to agree.
        fun save(qty: String, toast: String, rows: List<String>, charge: String) {
            tap(a.rv(), "Tea")
            waitUntil { rows(a.rv()).isNotEmpty() && sheet.state == BottomSheetBehavior.STATE_EXPANDED }
            assertEquals("Tea", a.text(R.id.prodNameTv))
            a.findViewById<EditText>(R.id.quantityEt).setText(qty)
            a.click(R.id.saveBtn)
            assertEquals(toast, ShadowToast.getTextOfLatestToast())
            waitUntil { rows(a.rv()) == rows && a.text(R.id.doneBtn) == charge && sheet.state == BottomSheetBehavior.STATE_COLLAPSED }
        }
        // 3 x 150 + 300 = 750; then a quantity of 0 removes Tea, leaving 300.
        save("3", "Tea updated", listOf("Bread - 1", "Tea - 3"), "Charge NGN750.00")
        save("0", "Tea removed", listOf("Bread - 1"), "Charge NGN300.00")
        a.click(R.id.doneBtn)
        val scan = shadowOf(a).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, scan.component!!.className)
        // The total reaches ScanActivity and prefs as a Double's string, hence 300.0 rather than
        // the 300.00 on the button.
        assertEquals("300.0", scan.getStringExtra("total"))
        assertEquals("300.0", prefs.fetchCurrentTotal())
        a.click(R.id.clearSaleBtn)
        assertEquals("Cart cleared", ShadowToast.getTextOfLatestToast())
        // Clearing finishes the activity, yet its views still update to an empty list and NGN0.00.
        assertTrue(a.isFinishing)
        waitUntil { rows(a.rv()).isEmpty() && a.text(R.id.doneBtn) == "Charge NGN0.00" }
    }

    @Test
    fun sheetStepsAndRemovesAndAnEmptySaleIsNotCharged() {
        val a = currentSale("Tea")
        waitUntil { rows(a.rv()) == listOf("Tea - 1") }
        tap(a.rv(), "Tea")
        // From 1, two decreases then one increase end at 1, so decrease stops at 0 instead of
        // going negative.
        listOf(R.id.decreaseIv, R.id.decreaseIv, R.id.increaseIv).forEach { a.click(it) }
        assertEquals("1", a.text(R.id.quantityEt))
        a.click(R.id.removeBtn)
        waitUntil { rows(a.rv()).isEmpty() && a.text(R.id.doneBtn) == "Charge NGN0.00" }
        assertEquals("Tea removed", ShadowToast.getTextOfLatestToast())
        a.click(R.id.doneBtn)
        assertEquals("Your cart is empty. Add item to cart to continue", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    /**
     * A cart row in MainActivity opens an AlertDialog; a null qty leaves the field untouched
     * before the button is pressed.
     */
    private fun dialog(a: Activity, qty: String?, button: Int) {
        tap(a.rv(), "Tea")
        val d = ShadowDialog.getLatestDialog() as AlertDialog
        qty?.let { d.findViewById<EditText>(R.id.qtyEt)!!.setText(it) }
        d.getButton(button).performClick()
    }

    @Test
    fun storeTabCountsIntoTheCartAndChecksOut() {
        stock()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { rows(a.rv()) == listOf("Bread", "Tea") }
        // Two taps on the store tab add two units, and the toast reports the running count.
        tap(a.rv(), "Tea"); tap(a.rv(), "Tea")
        assertEquals("Tea - 2", ShadowToast.getTextOfLatestToast())
        a.click(R.id.cartBtn)
        waitUntil { rows(a.rv()) == listOf("Tea - 2") }
        // This tab shows the naira sign with a plain Double string, unlike the NGN600.00 form in
        // CurrentSaleActivity.
        assertEquals("\u20A6300.0", a.text(R.id.total))
        dialog(a, "5", BUTTON_POSITIVE)
        waitUntil { rows(a.rv()) == listOf("Tea - 5") }
        assertEquals("\u20A6750.0", a.text(R.id.total))
        a.click(R.id.checkOutBtn)
        val scan = shadowOf(a).nextStartedActivity
        assertEquals(ScanActivity::class.java.name, scan.component!!.className)
        assertEquals("750.0", scan.getStringExtra("total"))
        // The negative button removes Tea, emptying the cart.
        dialog(a, null, BUTTON_NEGATIVE)
        waitUntil { rows(a.rv()).isEmpty() }
        a.click(R.id.checkOutBtn)
        assertEquals("Your cart is empty. Add some items to proceed", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(a).nextStartedActivity)
    }

    @Test
    fun cartOutlivesLeavingTheTabAndBadQuantityIsIgnored() {
        stock()
        val a = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        waitUntil { rows(a.rv()).size == 2 }
        tap(a.rv(), "Tea")
        a.click(R.id.collectPaymentBtn)
        waitUntil { rows(a.rv()) == listOf("Tea - 1") }
        // An empty quantity is ignored and the row keeps 1.
        dialog(a, "", BUTTON_POSITIVE)
        assertEquals(listOf("Tea - 1"), rows(a.rv()))
        // After going back, the earlier Tea unit is still in the cart, so the next tap reports 2
        // and adds exactly one toast.
        a.click(R.id.backBtn)
        waitUntil { rows(a.rv()).size == 2 }
        val shown = ShadowToast.shownToastCount()
        tap(a.rv(), "Tea")
        assertEquals("Tea - 2", ShadowToast.getTextOfLatestToast())
        assertEquals(shown + 1, ShadowToast.shownToastCount())
    }
}
