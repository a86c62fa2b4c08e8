/*
 * Fee resolution details: FeePercent is kept as a string rather than a number, beside the
 * MerchantBearsFee flag.
 */
package com.flutterwave.ravemerchantapp.responses

data class MerchantFeeResolveData(val FeePercent : String, val MerchantBearsFee: Boolean)
