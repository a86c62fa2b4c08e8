/*
 * Holds one name-value pair, both nullable, used as an entry in MerchantPaymentRequest's meta
 * list.
 */
package com.flutterwave.ravemerchantapp

data class Meta(
    val metaname: String?,
    val metavalue: String?
)
