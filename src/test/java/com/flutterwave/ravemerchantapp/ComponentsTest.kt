/*
 * Checks two RecyclerView adapters outside any activity: the Bluetooth device list and a
 * transaction's item list. Each adapter is put in a themed 480 x 800 list, measured and laid out
 * by hand, and its child views are read.
 */
package com.flutterwave.ravemerchantapp

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.View
import android.widget.TextView
import com.flutterwave.ravemerchantapp.responses.TxMeta
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class ComponentsTest : AppTest() {

    private fun rows(adapter: RecyclerView.Adapter<*>): List<View> {
        // Row layouts rely on theme attributes, so the list is built on the app theme; the fixed
        // measure and layout create the children.
        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        val list = RecyclerView(themed).apply { layoutManager = LinearLayoutManager(themed); this.adapter = adapter }
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun btDevicesListEachAddressOnceAndNameTheUnnamed() {
        // Grants BLUETOOTH_CONNECT to the app before any device is passed in.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val picked = mutableListOf<Pair<String, String>>()
        val adapter = BtDevicesAdapter { picked.add(it) }
        val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55")
        adapter.onNewDevice(device)
        // Reporting the same device twice must give one row; its missing name shows as Unnamed and
        // a click passes the address with an empty string.
        adapter.onNewDevice(device)
        val row = rows(adapter).single()
        assertEquals("Unnamed", row.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals("00:11:22:33:44:55", row.findViewById<TextView>(R.id.detailsTv).text.toString())
        row.findViewById<View>(R.id.root).performClick()
        assertEquals(listOf("00:11:22:33:44:55" to ""), picked)
    }

    @Test
    fun txItemsShowEachPurchase() {
        val shown = rows(TxItemsItemsRecyclerAdapter(listOf(TxMeta("Tea"), TxMeta("Bread"))))
        assertEquals(listOf("Tea", "Bread"), shown.map { it.findViewById<TextView>(R.id.itemTV).text.toString() })
    }
}
