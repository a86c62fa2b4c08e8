/*
 * Error payload model; secondary constructors default Status and Code to empty strings and
 * TransactionReference to null.
 */
package com.flutterwave.ravemerchantapp

data class ErrorBody(
    val Status : String?,
    val Message : String?,
    val Code : String?,
    val TransactionReference: String?) {

    constructor() : this("", "", "", null)
    constructor(message : String?) : this("", message, "", null)
}
