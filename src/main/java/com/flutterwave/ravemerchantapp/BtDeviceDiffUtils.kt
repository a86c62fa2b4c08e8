/*
 * Tells DiffUtil how an old and a new list of device pairs differ: the first element of each pair
 * identifies the item, and both elements must match for its contents to count as unchanged.
 */
package com.flutterwave.ravemerchantapp

import android.support.v7.util.DiffUtil

class BtDeviceDiffUtils(val oldList: MutableList<Pair<String, String>>, val newList: MutableList<Pair<String, String>>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].first == newList[newItemPosition].first

    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].first == newList[newItemPosition].first && oldList[oldItemPosition].second == newList[newItemPosition].second
}
