/*
 * Lists TxMeta entries, with one inflated tx_items_list_item row per entry showing only that
 * entry's barter_purchase text in itemTV. The list is fixed when the adapter is built, and no
 * method replaces it.
 */
package com.flutterwave.ravemerchantapp

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.flutterwave.ravemerchantapp.responses.TxMeta

class TxItemsItemsRecyclerAdapter(val metas: List<TxMeta>) :
    RecyclerView.Adapter<TxItemsItemsRecyclerAdapter.ViewHolder>() {
    override fun getItemCount(): Int = metas.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.tx_items_list_item, parent, false)
        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(metas[position])
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(meta: TxMeta) {
            // The TextView is looked up on every bind because the holder keeps no view reference.
            itemView.findViewById<TextView>(R.id.itemTV).text = meta.barter_purchase
        }

    }
}
