/*
 * Holds a user's company, keys, token, store slug and RaveUser; Gson fills token from the
 * flw-auth-token field.
 */
package com.flutterwave.ravemerchantapp.responses

import com.google.gson.annotations.SerializedName

data class UserData(
     var company: UserDataCompany?,
     var public_key: String?,
     var encryption_key: String?,
     @SerializedName("flw-auth-token")
     var token: String?,
     var instagram_store_slug: String,
     var user: RaveUser
)
