/*
 * Login reply pairing status and message text with a UserData value that is non-null by type.
 */
package com.flutterwave.ravemerchantapp.responses

data class LoginResponse(
        var status: String,
        var message: String,
        var data: UserData
)
