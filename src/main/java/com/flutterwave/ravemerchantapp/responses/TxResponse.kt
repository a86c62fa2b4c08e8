/*
 * Outer wrapper whose nullable data holds the page info and transaction list.
 */
package com.flutterwave.ravemerchantapp.responses

data class TxResponse (
    val data: TxResponseData?
)
