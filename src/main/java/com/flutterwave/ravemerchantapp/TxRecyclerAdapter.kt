/*
 * Shows a transaction history in which date headers and transactions share one list. A Tx with
 * isDate set becomes a header row with its formatted creation date. Every other Tx becomes a
 * clickable row that passes its Tx to the callback. updateTx swaps in a new page of rows and keeps
 * its PageInfo, and uses TxDiffUtils so that only changed rows are notified.
 */
package com.flutterwave.ravemerchantapp

import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.flutterwave.ravemerchantapp.responses.PageInfo
import com.flutterwave.ravemerchantapp.responses.Tx
import com.google.gson.Gson

class TxRecyclerAdapter(val callback: (Tx) -> Unit) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Set by updateTx from the latest page; this adapter only stores it.
     */
    var pageInfo: PageInfo? = null
    /**
     * These view type codes are returned by getItemViewType and checked in onCreateViewHolder; the
     * two values only need to differ.
     */
    val DATE_HEADER = 234
    val TX_ITEM = 498
    var data: MutableList<Tx> = mutableListOf()
    val gson by lazy { Gson() }
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == DATE_HEADER) {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.tx_date_list_item, parent, false)
            DateViewHolder(itemView)
        } else {
            val itemView =
                LayoutInflater.from(parent.context).inflate(R.layout.tx_list_item, parent, false)
            TxViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun getItemViewType(position: Int): Int {
        // A position past the end of data falls back to the default view type.
        return if (position < data.size)
            if (data[position].isDate) DATE_HEADER else TX_ITEM
        else
            super.getItemViewType(position)

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because getItemViewType chose the holder type from the same isDate flag.
        if (data[position].isDate)
            (holder as DateViewHolder).bind(data[position])
        else
            (holder as TxViewHolder).bind(data[position])
    }

    fun updateTx(data: Pair<PageInfo, List<Tx>>) {
        pageInfo = data.first
        // The diff compares the current rows with the incoming ones, so it must run before data is
        // reassigned below.
        val diffCheck = DiffUtil.calculateDiff(TxDiffUtils(this.data, data.second.toMutableList()))
        diffCheck.dispatchUpdatesTo(this)
        this.data = data.second.toMutableList()
    }

    inner class TxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        var tx: Tx? = null

        init {
            itemView.findViewById<LinearLayout>(R.id.root).setOnClickListener(this)
        }

        /**
         * Only clicks on the root layout reach the callback, and only once a Tx is bound.
         */
        override fun onClick(v: View?) {
            if (
                v != null &&
                v.id == itemView.findViewById<LinearLayout>(R.id.root).id &&
                tx != null
            ) callback(tx!!)
        }

        fun bind(tx: Tx) {
            this.tx = tx
            itemView.findViewById<TextView>(R.id.amountTv).text =
                "${tx.currency!!.toUpperCase()}${Utils.commarize(tx.amount)}"
            if (tx.meta != null) {
                // Comma-separated list of the item names found in the meta entries
                var items = ""
                // Missing or empty keys are skipped, and each name is followed by ", ".
                // dropLast(2) then removes the final separator.
                tx.meta.forEach {
                    if (it.containsKey("_key") && ((it["_key"]?.isNotEmpty()) == true)) {
                        items += "${Utils.capitalizeFirstLetter(it["_key"]!!)}, "
                    }
                }
                itemView.findViewById<TextView>(R.id.paymentType).text =
                    items.dropLast(2)
            } else
                itemView.findViewById<TextView>(R.id.paymentType).text =
                    Utils.capitalizeFirstLetter(tx.payment_entity.replace("_", " "))

        }
    }

    inner class DateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(tx: Tx) {
            // Reformats the yyyy-MM-dd creation date to the EEE, d MMM yyyy pattern.
            itemView.findViewById<TextView>(R.id.dateTv).text =
                Utils.formatDateFromTo(tx.date_created, "yyyy-MM-dd", "EEE, d MMM yyyy")
        }
    }
}
