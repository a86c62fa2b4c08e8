/*
 * Login request payload; token_refresh keeps its default string unless the caller passes another
 * value.
 */
package com.flutterwave.ravemerchantapp.responses

data class LoginBody(
        var identifier: String,
        var password: String,
        var token_refresh: String = "64800"
)
