/*
 * Holds a single id, typed as a string rather than a number.
 */
package com.flutterwave.ravemerchantapp.responses

data class MerchantIdResponseData(val id: String)
