/*
 * Holds one merchant payment's details as a value; only Fee and TransactionPin must be non-null.
 */
package com.flutterwave.ravemerchantapp

/**
 * TransactionPin, userId and meta can be reassigned after construction; meta starts as null when
 * omitted.
 */
data class MerchantPaymentRequest(
    val MerchantName: String?,
    val TransactionAmount: String?,
    val Fee: String,
    val Remarks: String?,
    val MerchantId: String?,
    val Currency: String?,
    var TransactionPin: String,
    var userId: String?,
    var meta: List<Meta>? = null
)
