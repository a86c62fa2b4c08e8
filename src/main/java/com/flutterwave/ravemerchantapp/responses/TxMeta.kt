/*
 * Wraps a single nullable barter_purchase string in a data class.
 */
package com.flutterwave.ravemerchantapp.responses

data class TxMeta(
    val barter_purchase: String?
)
