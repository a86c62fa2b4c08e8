/*
 * Turns a list of Product into store rows showing a capitalised name and a currency-prefixed
 * price, and reports a tapped product to the interactor callback. The fragment replaces the
 * products and currency through the two update methods. Each ViewHolder keeps the product it last
 * bound, so its single click listener can hand that product back.
 */
package com.flutterwave.ravemerchantapp

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.flutterwave.ravemerchantapp.responses.Product

class StoreRecyclerAdapter(
        val interactor: (Product) -> Unit
) : RecyclerView.Adapter<StoreRecyclerAdapter.ViewHolder>() {

    var products = listOf<Product>()
    /**
     * Default until a country arrives; it is prefixed directly to the formatted amount with no
     * space.
     */
    var currency = "NGN"

    fun updateProducts(products: List<Product>) {
        this.products = products
        // Redraws every row; there is no diffing.
        notifyDataSetChanged()
    }

    fun updateCurrencyFromCountry(country: String) {
        // No notify call, so visible rows keep the old prefix until rebound.
        this.currency = Utils.getCurrencyFromCountry(country)
    }

    override fun onCreateViewHolder(p0: ViewGroup, p1: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(p0.context).inflate(R.layout.store_list_item, p0, false))
    }

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onBindViewHolder(p0: ViewHolder, p1: Int) {
        p0.bind(products[p1])
    }

    inner class ViewHolder(
            itemView: View
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * Null until the first bind, and clicks are ignored while it is null.
         */
        var product: Product? = null

        init {
            // Attached once per holder; it stays correct across rebinding because onClick reads
            // the product field at click time.
            itemView.findViewById<ConstraintLayout>(R.id.root).setOnClickListener(this)
        }

        fun bind(product: Product?) {
            this.product = product
            product?.let {
                itemView.findViewById<TextView>(R.id.title).text = it.product_name.capitalize()
                itemView.findViewById<TextView>(R.id.price).text = "$currency${Utils.commarize(it.product_amount)}"
            }
        }

        override fun onClick(p0: View?) {
            p0?.let {
                product?.let {
                    interactor.invoke(it)
                }
            }
        }
    }
}
