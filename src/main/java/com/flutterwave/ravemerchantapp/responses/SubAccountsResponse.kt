/*
 * Pairs a status string with a nullable list of sub-accounts.
 */
package com.flutterwave.ravemerchantapp.responses

data class SubAccountsResponse(
        val status: String,
        val data: List<SubAccount>?)
