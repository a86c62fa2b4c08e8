/*
 * Response body pairing a status and message with an AddItemData payload.
 */
package com.flutterwave.ravemerchantapp.responses

data class AddItemResponse (
    val status: String,
    val message: String,
    val data: AddItemData
)
