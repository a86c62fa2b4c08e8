/*
 * Holds one account string as its only field.
 */
package com.flutterwave.ravemerchantapp.responses

data class SwitchAccountBody(val account: String)
