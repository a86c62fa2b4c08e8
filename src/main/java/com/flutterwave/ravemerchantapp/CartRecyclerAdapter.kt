/*
 * Shows cart entries in a RecyclerView, one row each with the capitalized name, the quantity and a
 * currency-prefixed price, and passes each row tap to the interactor callback. The owner replaces
 * the whole list through updateProducts. The currency is read when a row is bound, so a change
 * made by updateCurrencyFromCountry appears only on rows bound after it.
 */
package com.flutterwave.ravemerchantapp

import android.annotation.SuppressLint
import android.arch.lifecycle.MutableLiveData
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.store_list_item.view.*

import com.flutterwave.ravemerchantapp.responses.CartItem

class CartRecyclerAdapter(
    val interactor: (CartItem) -> Unit
) : RecyclerView.Adapter<CartRecyclerAdapter.ViewHolder>() {
    var products: List<CartItem> = emptyList()
    var showEditCartItemLd = MutableLiveData<CartItem>()
    var currency = "NGN"


    /**
     * Swaps the list reference with no diffing, and notifyDataSetChanged rebinds every visible
     * row.
     */
    fun updateProducts(products: List<CartItem>) {
        this.products = products
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.store_list_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(products[position])
    }

    /**
     * Nothing is notified here, so rows already on screen keep the old prefix until they are next
     * bound.
     */
    fun updateCurrencyFromCountry(country: String) {
        currency = Utils.getCurrencyFromCountry(country)
    }


    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView),
        View.OnClickListener {
        /**
         * Records the entry last bound, so a recycled holder reports the row it currently shows.
         */
        var product: CartItem? = null

        override fun onClick(v: View?) {
            if (v != null && product != null) {
                interactor.invoke(product!!)
            }
        }

        /**
         * The listener is attached once, when the holder is created, and bind only replaces
         * product.
         */
        init {
            itemView.root.setOnClickListener(this)
        }

        @SuppressLint("SetTextI18n")
        fun bind(product: CartItem?) {
            // A null product clears the stored entry so taps are ignored, but the text views keep
            // their old values.
            this@ViewHolder.product = product
            product?.let {
                // For example, name "rice" with qty 3 shows "Rice - 3".
                itemView.title.text = "${it.name.capitalize()} - ${it.qty}"
                itemView.price.text = "$currency${Utils.commarize(it.price)}"
            }
        }
    }
}
