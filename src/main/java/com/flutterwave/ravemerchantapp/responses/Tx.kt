/*
 * Holds one transaction row, or a marker entry that carries only a date.
 */
package com.flutterwave.ravemerchantapp.responses

data class Tx (
    val id: String,
    val transaction_reference: String,
    val amount: String,
    val currency: String,
    val date_created: String,
    val rave_fee: String?,
    val payment_entity: String,
    val meta: List<Map<String, String>>?,
    val amount_due_merchant: String,
    val isDate: Boolean = false
) {
    /**
     * Puts the given string in date_created, leaves the other strings empty and meta null, and
     * sets isDate to true.
     */
    constructor(latest_attempt: String): this("","","","",latest_attempt,"","",null,"",true){

    }
}
