/*
 * Keeps the devices reported to it and shows each as a row with its address and name. onNewDevice
 * records a device in a map keyed by address and rebuilds the list from that map.
 * BtDeviceDiffUtils then works out which rows to animate, and tapping a bound row passes its pair
 * to the interactor given at construction.
 */
package com.flutterwave.ravemerchantapp

import android.bluetooth.BluetoothDevice
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class BtDevicesAdapter(val interactor: (Pair<String, String>) -> Unit) : RecyclerView.Adapter<BtDevicesAdapter.ViewHolder>() {

    /**
     * Map of address to name; because addresses are the keys, a device reported many times still
     * gets only one row.
     */
    val devices = HashMap<String, String>()
    var deviceList = mutableListOf<Pair<String, String>>()

    // Adds a device not seen before (keyed by address) and animates the list change
    fun onNewDevice(device: BluetoothDevice) {
        if (!devices.containsKey(device.address)) {
            // A null name is stored as empty, which bind later shows as Unnamed.
            devices[device.address] = device.name ?: ""

            val newDeviceList = mutableListOf<Pair<String, String>>()
            // The list is built from HashMap entries, so row order follows hash order and can
            // shift as devices arrive; the diff matches rows by address and shows such shifts as
            // moves.
            newDeviceList.addAll(devices.entries.map { entry -> Pair(entry.key, entry.value) }.toMutableList())

            // The diff reads deviceList as the old list, so it must run before deviceList is
            // replaced below.
            DiffUtil.calculateDiff(BtDeviceDiffUtils(deviceList, newDeviceList)).dispatchUpdatesTo(this)

            deviceList.clear()
            deviceList.addAll(newDeviceList)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            LayoutInflater.from(parent.context).inflate(R.layout.device_list_item, parent, false).run {
                ViewHolder(this)
            }

    override fun getItemCount() = deviceList.size

    override fun onBindViewHolder(holder: BtDevicesAdapter.ViewHolder, position: Int) = holder.bind(deviceList[position])

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        var current: Pair<String, String>? = null

        init {
            itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener(this)
        }

        override fun onClick(v: View?) {
            Log.d("clicked", "yes")
            // current stays null until bind runs, so a click before binding does nothing.
            if (v != null && current != null) {
                interactor(current!!)
            }
        }

        fun bind(devicePair: Pair<String, String>) {
            current = devicePair
            itemView.findViewById<TextView>(R.id.detailsTv).text = devicePair.first
            itemView.findViewById<TextView>(R.id.titleTv).text = if (devicePair.second.isNullOrEmpty()) "Unnamed" else devicePair.second
        }

    }
}
