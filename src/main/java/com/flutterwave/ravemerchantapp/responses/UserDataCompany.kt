/*
 * Only business_name is required; country defaults to NG, and email and logo to null.
 */
package com.flutterwave.ravemerchantapp.responses

data class UserDataCompany(
        val business_name: String,
        var business_email: String? = null,
        val business_logo: String? = null,
        val country: String? = "NG"
)
