/*
 * Holds the ref string returned as an add-item response's data.
 */
package com.flutterwave.ravemerchantapp.responses

data class AddItemData(
    val ref: String
)
