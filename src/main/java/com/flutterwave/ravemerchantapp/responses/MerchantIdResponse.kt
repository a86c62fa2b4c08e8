/*
 * Reply pairing status and message text with a data field that is non-null by type.
 */
package com.flutterwave.ravemerchantapp.responses

data class MerchantIdResponse (
        val status: String,
        val message: String,
        val data: MerchantIdResponseData
)
