/*
 * Customer details returned when a card is resolved.
 */
package com.flutterwave.ravemerchantapp

data class ResolvedCardData (

    val FirstName: String,
    val LastName: String,
    val Avatar: String,
    val customerid: String,
    val Id: String,
    val MobileNumber: String
)
