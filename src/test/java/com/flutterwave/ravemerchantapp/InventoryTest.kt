/*
 * Exercises the product inventory end to end under Robolectric. Products are added through
 * AddInventoryActivity, then read back through the Firebase data layer, the vend screen's items
 * tab and the inventory dashboard. The helpers read only RecyclerView children that have a title
 * view, and compare rows as sorted "name price" strings. Every test signs in first so that a
 * merchant id is stored for the products.
 */
package com.flutterwave.ravemerchantapp

import android.support.design.widget.BottomSheetBehavior.STATE_EXPANDED
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.flutterwave.ravemerchantapp.data.FirebaseDataManager
import com.flutterwave.ravemerchantapp.responses.Product
import kotlinx.android.synthetic.main.activity_add_inventory.*
import kotlinx.android.synthetic.main.activity_inventory_dashboard.*
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class InventoryTest : AppTest() {
    fun add(name: String, price: String) = Robolectric.buildActivity(AddInventoryActivity::class.java).setup().get().apply {
        nameEt.setText(name); priceEt.setText(price); enterBtn.performClick()
    }
    /**
     * Both adds are submitted before either is awaited; an activity finishing marks its product as
     * saved.
     */
    fun addTeaAndBread() = listOf(add("Tea", "150"), add("Bread", "300")).forEach { waitUntil { it.isFinishing } }
    /**
     * Keeps only children with a title, dropping the search header that sits at position 0.
     */
    fun RecyclerView.items() = (0 until childCount).map { getChildAt(it) }.filter { it.findViewById<View>(R.id.title) != null }
    fun RecyclerView.rows() = items().map { "${it.findViewById<TextView>(R.id.title).text} ${it.findViewById<TextView>(R.id.price).text}" }.sorted()
    fun RecyclerView.tap(name: String) = items().first { it.findViewById<TextView>(R.id.title).text == name }.performClick()
    fun started(a: android.app.Activity) = shadowOf(a).nextStartedActivity.component!!.className
    /**
     * The search box lives in the list's first child, so it is found there rather than on the
     * activity.
     */
    fun search(rv: RecyclerView, q: String) = rv.getChildAt(0).findViewById<EditText>(R.id.searchEt).setText(q)

    @Test fun addProduct() {
        signIn()
        // An empty name and a non-numeric price each set their error; fixing only the name clears
        // its error, while -1 still fails as a price.
        val a = add("", "abc")
        assertEquals("Enter a valid name", a.nameTil.error); assertEquals("Enter a valid price", a.priceTil.error)
        a.nameEt.setText("Tea"); a.priceEt.setText("-1"); a.enterBtn.performClick()
        assertEquals(null, a.nameTil.error); assertEquals("Enter a valid price", a.priceTil.error)
        a.priceEt.setText("150"); a.enterBtn.performClick()
        waitUntil { a.isFinishing }
        var got: List<String>? = null
        // Searching "t" must return only Tea at 150, showing the product was stored under this
        // merchant id.
        FirebaseDataManager().searchProducts(prefs.fetchMerchantId()!!, "t") { p, _ -> got = p?.map { "${it.product_name} ${it.product_amount}" } }
        waitUntil { got != null }
        assertEquals(listOf("Tea 150"), got)
    }

    @Test fun itemsTabSellsIntoCart() {
        signIn()
        addTeaAndBread()
        // The Cake goes to another merchant id and must not appear, so the items tab still shows
        // two rows.
        FirebaseDataManager().addProduct("MER-20419", Product("x", "", "", "Cake", "500", "1", "", "", "")) { _, _ -> }
        val vend = Robolectric.buildActivity(VendActivity::class.java).setup().get()
        vend.findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        waitUntil { vend.supportFragmentManager.fragments.any { it is InventoryFragment } }
        val f = vend.supportFragmentManager.fragments.first { it is InventoryFragment }.view!!
        val rv = f.findViewById<RecyclerView>(R.id.recyclerView)
        waitUntil { rv.rows().size == 2 }
        assertEquals(listOf("Bread NGN300.00", "Tea NGN150.00"), rv.rows())
        val btn = f.findViewById<Button>(R.id.enterBtn)
        // The cart button stays hidden until something is in the cart; after two taps the count
        // reads 2 and the button shows.
        assertEquals(View.GONE, btn.visibility)
        rv.tap("Tea"); rv.tap("Tea")
        val count = vend.findViewById<TextView>(R.id.countTv)
        waitUntil { count.text == "2" }
        assertEquals(View.VISIBLE, btn.visibility)
        btn.performClick()
        assertEquals(CurrentSaleActivity::class.java.name, started(vend))
    }

    @Test fun dashboardEditsAndRemoves() {
        signIn()
        addTeaAndBread()
        val c = Robolectric.buildActivity(InventoryDashboardActivity::class.java).setup()
        val d = c.get()
        val rv = d.recyclerView
        waitUntil { rv.rows().size == 2 }
        assertEquals(listOf("Bread NGN300.00", "Tea NGN150.00"), rv.rows())
        // "te" matches Tea but not Bread.
        search(rv, "te")
        waitUntil { rv.rows() == listOf("Tea NGN150.00") }
        rv.tap("Tea")
        waitUntil { d.editProductBottomSheetBehavior.state == STATE_EXPANDED }
        assertEquals("Tea", d.itemNameET.text.toString())
        d.itemNameET.setText("Green tea"); d.itemPriceET.setText("200"); d.updateItemBtn.performClick()
        waitUntil { rv.rows() == listOf("Bread NGN300.00", "Green tea NGN200.00") }
        rv.tap("Green tea")
        waitUntil { d.editProductBottomSheetBehavior.state == STATE_EXPANDED }
        // An empty name is rejected with an error, while the remove button still works on the open
        // sheet.
        d.itemNameET.setText(""); d.updateItemBtn.performClick()
        assertEquals("Product name can't be empty", d.itemNameET.error)
        d.removeItemBtn.performClick()
        waitUntil { rv.rows() == listOf("Bread NGN300.00") }
        rv.getChildAt(0).findViewById<Button>(R.id.addItemBtn).performClick()
        assertEquals(AddInventoryActivity::class.java.name, started(d))
        shadowOf(d).clickMenuItem(R.id.action_add)
        assertEquals(AddInventoryActivity::class.java.name, started(d))
        // a closed dashboard no longer follows the inventory
        c.pause().stop().destroy()
        FirebaseDataManager().addProduct(prefs.fetchMerchantId()!!, Product("x", "", "", "Cake", "500", "1", "", "", "")) { _, _ -> }
        // A condition that already holds still idles the main looper once, delivering any pending
        // listener update before the check.
        waitUntil { true }
        // The destroyed dashboard's view model still holds only Bread, so the Cake was never
        // pushed to it.
        assertEquals(listOf("Bread"), d.vm.storeLd.value!!.map { it.product_name })
    }

    @Test fun editChecksBothFieldsAndSearchFollowsRename() {
        signIn()
        addTeaAndBread()
        val d = Robolectric.buildActivity(InventoryDashboardActivity::class.java).setup().get()
        val rv = d.recyclerView
        waitUntil { rv.rows().size == 2 }
        rv.tap("Tea")
        waitUntil { d.editProductBottomSheetBehavior.state == STATE_EXPANDED }
        // A name of spaces counts as empty; both errors show together and the sheet stays open.
        d.itemNameET.setText("  "); d.itemPriceET.setText(""); d.updateItemBtn.performClick()
        assertEquals("Product name can't be empty", d.itemNameET.error)
        assertEquals("Product price can't be empty", d.itemPriceET.error)
        assertEquals(STATE_EXPANDED, d.editProductBottomSheetBehavior.state)
        d.itemNameET.setText("Green tea"); d.itemPriceET.setText("200"); d.updateItemBtn.performClick()
        waitUntil { rv.rows().size == 2 && rv.rows()[1].startsWith("Green") }
        // Matching is by name prefix, ignoring case: "GR" finds Green tea, while "te" matches
        // neither Green tea nor Bread.
        search(rv, "GR")
        waitUntil { rv.rows() == listOf("Green tea NGN200.00") }
        search(rv, "te")
        waitUntil { rv.rows().isEmpty() }
        // An empty query brings both products back.
        search(rv, "")
        waitUntil { rv.rows().size == 2 }
        // without a stored merchant id nothing is sent and no progress dialog is left showing
        prefs.saveMerchantId(null)
        rv.tap("Bread")
        d.updateItemBtn.performClick()
        assertFalse(d.progressDialog.isShowing)
        d.removeItemBtn.performClick()
        assertFalse(d.progressDialog.isShowing)
    }
}
