/*
 * Tests the transaction list and details screens, and holds helpers that ScanTest also uses.
 * settle moves the main looper 50 ms per poll so posted frames run. openTx builds TxActivity and
 * waits until row 1 is bound. openDetails clicks a row and builds the activity it started. The
 * list adapter mixes date header items with transaction items, and the checks follow both as the
 * list scrolls.
 */
package com.flutterwave.ravemerchantapp

import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric.buildActivity
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

/** waitUntil that also lets the clock run, so queued frames lay out the lists. */
fun AppTest.settle(done: () -> Boolean = { true }) = waitUntil { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); done() }
fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
/**
 * Throws when position p is not currently laid out, so callers settle first.
 */
fun RecyclerView.row(p: Int) = findViewHolderForAdapterPosition(p)!!.itemView

/** Opens the transaction list and waits for its first page; returns it with its list view. */
fun AppTest.openTx(): Pair<TxActivity, RecyclerView> {
    val a = buildActivity(TxActivity::class.java).setup().get()
    val rv = a.findViewById<RecyclerView>(R.id.recyclerView)!!
    // Waits for position 1, not 0, because position 0 holds a date header.
    settle { rv.adapter!!.itemCount > 0 && rv.findViewHolderForAdapterPosition(1) != null }
    return a to rv
}

/** Taps list row [p] and opens the details screen it starts. */
fun AppTest.openDetails(a: TxActivity, rv: RecyclerView, p: Int): View {
    rv.row(p).performClick()
    // The details intent is taken from the list screen's shadow, which consumes it.
    val d = buildActivity(TxDetailsActivity::class.java, shadowOf(a).nextStartedActivity).setup().get()
    settle()
    return d.window.decorView
}

class TxTest : AppTest() {
    @Test
    fun listShowsDaysAndPagesOnScroll() {
        signIn()
        val (_, rv) = openTx()
        val ad = rv.adapter as TxRecyclerAdapter
        // n distinct transactions over three days give n + 3 items, one header per day, and every
        // transaction sits under the header of its own day.
        fun check(n: Int) {
            assertEquals(listOf("2026-12-16", "2026-12-15", "2026-12-14"), ad.data.filter { it.isDate }.map { it.date_created })
            assertEquals(n, ad.data.filter { !it.isDate }.map { it.id }.distinct().size)
            assertEquals(n + 3, ad.itemCount)
            var day = ""
            ad.data.forEach { if (it.isDate) day = it.date_created else assertEquals(day, it.date_created.take(10)) }
        }
        // The first page holds 20. Scrolling near the end loads the second page, bringing the
        // total to 25, and scrolling further adds nothing.
        check(20)
        assertEquals("Wed, 16 Dec 2026", rv.row(0).text(R.id.dateTv))
        assertEquals("NGN3,300.00", rv.row(4).text(R.id.amountTv))
        assertEquals("Jollof Rice, Suya, Moi Moi", rv.row(4).text(R.id.paymentType))
        rv.scrollToPosition(22)
        settle { ad.itemCount > 23 }
        check(25)
        rv.scrollToPosition(27)
        settle()
        check(25)
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun tapOpensDetails() {
        signIn()
        val (a, rv) = openTx()
        val d = openDetails(a, rv, 4)
        assertEquals("BTR-FC891B4A", d.text(R.id.txRefTv))
        assertEquals("NGN 3,300.00", d.text(R.id.totalTv))
        // 49.50 is 1.5% of 3300; each item line joins the item title to its amount.
        assertEquals("NGN 49.50", d.text(R.id.feesTv))
        val items = d.findViewById<RecyclerView>(R.id.recyclerView)!!
        assertEquals(listOf("Jollof rice NGN1,500.00", "Suya NGN1,200.00", "Moi moi NGN600.00"),
            (0..2).map { items.row(it).text(R.id.title) + " " + items.row(it).text(R.id.quantity) })
        assertEquals(3, items.adapter!!.itemCount)
    }
}
