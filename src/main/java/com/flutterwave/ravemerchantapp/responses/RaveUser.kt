/*
 * Wraps a single user id string and keeps no other user fields.
 */
package com.flutterwave.ravemerchantapp.responses

data class RaveUser (val id: String)
