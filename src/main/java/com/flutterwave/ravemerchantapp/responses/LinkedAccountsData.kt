/*
 * Holds one linked account, identified only by its username string.
 */
package com.flutterwave.ravemerchantapp.responses

data class LinkedAccountsData(val username: String)
