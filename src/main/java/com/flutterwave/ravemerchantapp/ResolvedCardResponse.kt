/*
 * Status, message and optional customer details for a resolved card.
 */
package com.flutterwave.ravemerchantapp

data class ResolvedCardResponse (
    val Status: String,
    val Message: String,
    val Data: ResolvedCardData?
)
