/*
 * Holds a response's nullable, mutable status and message pair.
 */
package com.flutterwave.ravemerchantapp

data class RaveGenericResponse(var status: String?,
                               var message: String?)
