/*
 * Declares three callbacks: a product selection, an add-item request and typed text.
 */
package com.flutterwave.ravemerchantapp

import com.flutterwave.ravemerchantapp.responses.Product

interface AdapterListeners {
    fun onProductSelectedVend(product: Product)
    fun addNewItem()
    fun editTextTyped(typedString: String)
}
