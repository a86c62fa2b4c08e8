/*
 * Error payload whose status, code and message may each be null.
 */
package com.flutterwave.ravemerchantapp.responses

data class ErrorBody(
    val status: String?,
    val code: String?,
    val message: String?
)
