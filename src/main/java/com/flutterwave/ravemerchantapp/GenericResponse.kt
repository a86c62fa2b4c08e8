/*
 * Response model with a status, a message and an optional reference; Extra defaults to an empty
 * string.
 */
package com.flutterwave.ravemerchantapp

data class GenericResponse(
    var Status : String,
    var Message : String,
    val Reference: String?,
    var Extra : String = "") {

}
