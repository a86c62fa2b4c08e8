/*
 * Describes one sub-account by business name and id, with two optional barter identifiers.
 */
package com.flutterwave.ravemerchantapp.responses

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the barter fields from flat keys that contain a dot, such as barter.id, not from a
 * nested object.
 */
data class SubAccount(
        val business_name: String,
        val id: String,
        @SerializedName("barter.id")
        val barter_id: String?,
        @SerializedName("barter.merchant_id")
        val barter_merchant_id: String?)
