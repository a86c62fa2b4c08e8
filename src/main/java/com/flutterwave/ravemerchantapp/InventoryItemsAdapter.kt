/*
 * Shows one fixed add-item row above the products, so each adapter position is one more than its
 * products index. Text typed in the add row and taps on its button go to AdapterListeners. Tapping
 * a product row sends that row's Product to onProductSelectedVend. The two update methods replace
 * products or currency and issue ranged notifications, after which onBindViewHolder redraws the
 * affected rows using the current currency.
 */
package com.flutterwave.ravemerchantapp

import android.support.constraint.ConstraintLayout
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.flutterwave.ravemerchantapp.responses.Product

const val ADD_ITEM_VIEWTYPE = 101
const val ITEM_VIEWTYPE = 202

/**
 * Row 0 is the add-item row with the search field; the products follow from row 1.
 */
class InventoryAdapter(val listeners: AdapterListeners) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var products = listOf<Product>()
    var currency = "NGN"

    /**
     * Notifies only the product rows, so the add row keeps its typed text and focus.
     */
    fun updateProducts(products: List<Product>) {
        // For example, with 3 old and 5 new products, rows 1 to 3 are changed and 2 rows are
        // inserted at position 4. With 5 old and 2 new, rows 1 to 2 are changed and 3 rows are
        // removed starting at position 3.
        val oldSize = this.products.size
        this.products = products
        notifyItemRangeChanged(1, minOf(oldSize, products.size))
        if (products.size > oldSize) notifyItemRangeInserted(1 + oldSize, products.size - oldSize)
        if (products.size < oldSize) notifyItemRangeRemoved(1 + products.size, oldSize - products.size)
    }

    fun updateCurrencyFromCountry(country: String) {
        this.currency = Utils.getCurrencyFromCountry(country)
        // bind reads currency on every redraw, so rows 1 through products.size all show the new
        // prefix.
        notifyItemRangeChanged(1, products.size)
    }

    override fun getItemViewType(position: Int) = if (position == 0) ADD_ITEM_VIEWTYPE else ITEM_VIEWTYPE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ADD_ITEM_VIEWTYPE)
            AddItemViewHolder(inflater.inflate(R.layout.inventory_add_item_list_item, parent, false))
        else
            ItemViewHolder(inflater.inflate(R.layout.store_list_item, parent, false))
    }

    override fun getItemCount(): Int {
        // The extra row means an empty products list still shows the add row.
        return products.size + 1
    }

    /**
     * The add row holds no data, so only product rows are bound.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Subtracting one maps the adapter position to the products index, so position 1 binds
        // products[0].
        if (holder is ItemViewHolder) holder.bind(products[position - 1])
    }

    inner class AddItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<EditText>(R.id.searchEt).addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Every edit sends the whole current text of the field, not just the changed part.
                override fun afterTextChanged(s: Editable?) {
                    listeners.editTextTyped(s.toString())
                }
            })
            itemView.findViewById<Button>(R.id.addItemBtn).setOnClickListener {
                listeners.addNewItem()
            }
        }
    }

    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        /**
         * This stays null until bind runs, so a tap on an unbound row does nothing. Because a
         * recycled holder gets a new product on each bind, a tap always reports the product
         * currently shown.
         */
        var product: Product? = null

        init {
            itemView.findViewById<ConstraintLayout>(R.id.root).setOnClickListener(this)
        }

        fun bind(product: Product) {
            this.product = product
            itemView.findViewById<TextView>(R.id.title).text = product.product_name.capitalize()
            // The currency string is placed directly before the formatted amount, with no
            // separator.
            itemView.findViewById<TextView>(R.id.price).text = "$currency${Utils.commarize(product.product_amount)}"
        }

        override fun onClick(p0: View?) {
            product?.let {
                listeners.onProductSelectedVend(it)
            }
        }
    }
}
