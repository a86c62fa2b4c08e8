/*
 * Request body pairing an email with an app id defaulting to "1".
 */
package com.flutterwave.ravemerchantapp

data class SubAccountBody(val email: String, val appId: String = "1")
