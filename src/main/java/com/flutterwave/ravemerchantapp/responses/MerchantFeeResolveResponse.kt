package com.flutterwave.ravemerchantapp.responses

/**
 * Fee resolution reply whose Data is nullable, so it must be checked before it is read.
 */
data class MerchantFeeResolveResponse(val Status: String, val Data: MerchantFeeResolveData?)
