/*
 * Tells DiffUtil how two lists of Tx differ, so that TxRecyclerAdapter.updateTx can notify only
 * the rows that changed between its current rows and an incoming page.
 */
package com.flutterwave.ravemerchantapp

import android.support.v7.util.DiffUtil

import com.flutterwave.ravemerchantapp.responses.Tx

class TxDiffUtils(val oldList: List<Tx>, val newList: List<Tx>) : DiffUtil.Callback() {
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        // Rows are matched by id alone; areContentsTheSame then uses Tx equality to decide whether
        // a matched row is rebound.
        return oldList[oldItemPosition].id == newList[newItemPosition].id
    }

    override fun getOldListSize(): Int {
        return oldList.size
    }

    override fun getNewListSize(): Int {
      return newList.size
    }

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
        return oldList[oldItemPosition] == newList[newItemPosition]
    }

}
