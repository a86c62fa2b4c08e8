/*
 * Pairs one PageInfo value with a list of Tx entries.
 */
package com.flutterwave.ravemerchantapp.responses

data class TxResponseData(
    val page_info: PageInfo,
    val transactions: List<Tx>
)
