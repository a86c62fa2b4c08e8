/*
 * Wraps a nullable list of linked accounts, so callers must handle null as well as an empty list.
 */
package com.flutterwave.ravemerchantapp.responses

data class LinkedAccountsResponse(
    val linked_accounts: List<LinkedAccountsData>?
)
