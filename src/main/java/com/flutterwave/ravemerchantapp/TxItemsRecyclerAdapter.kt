/*
 * Shows the cart items of one transaction from the pair that TxDetailsViewModel posts. The pair's
 * first value is the currency, which is put before each formatted price. Its second value is the
 * item list, which gives the row count and the item for each position. Each row shows the
 * capitalized item name and the price.
 */
package com.flutterwave.ravemerchantapp

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.flutterwave.ravemerchantapp.responses.CartItem

class TxItemsRecyclerAdapter(val items: Pair<String, List<CartItem>>) :
    RecyclerView.Adapter<TxItemsRecyclerAdapter.TxItemsViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TxItemsViewHolder {
        val itemView: View = LayoutInflater.from(parent.context).inflate(
            R.layout.cart_items_deets_list_item,
            parent,
            false
        )
        return TxItemsViewHolder(itemView)
    }

    override fun onBindViewHolder(viewHolder: TxItemsViewHolder, position: Int) {
        viewHolder.bind(items.second[position])
    }

    override fun getItemCount(): Int = items.second.size

    inner class TxItemsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {


        fun bind(
            product: CartItem
        ) {
            itemView.findViewById<TextView>(R.id.title).text = product.name.capitalize()

            // The currency and price are joined with no separator, so currency "NGN" is followed
            // directly by commarize's output for the price.
            itemView.findViewById<TextView>(R.id.quantity).text =
                items.first + Utils.commarize(product.price)
        }


    }
}
